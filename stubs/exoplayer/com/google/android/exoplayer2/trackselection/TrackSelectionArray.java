// Stand-in for ExoPlayer's TrackSelectionArray, written for this project; only the members the app calls.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
