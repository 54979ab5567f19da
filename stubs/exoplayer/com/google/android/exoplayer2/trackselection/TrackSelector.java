// Stand-in for ExoPlayer's TrackSelector, written for this project; only the members the app calls.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
