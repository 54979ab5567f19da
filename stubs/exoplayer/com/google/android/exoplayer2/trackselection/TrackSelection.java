// Stand-in for ExoPlayer's TrackSelection, written for this project; only the members the app calls.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
