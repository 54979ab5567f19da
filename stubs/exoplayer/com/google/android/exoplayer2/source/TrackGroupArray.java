// Stand-in for ExoPlayer's TrackGroupArray, written for this project; only the members the app calls.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
