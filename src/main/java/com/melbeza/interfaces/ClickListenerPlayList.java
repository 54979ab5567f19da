/*
 * Callback carrying a tapped position, plus a second signal with no arguments.
 */
package com.melbeza.interfaces;

public interface ClickListenerPlayList {
    void onClick(int position);

    void onItemZero();
}
