// Stand-in for ExoPlayer's Timeline, written for this project; only the members the app calls.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
