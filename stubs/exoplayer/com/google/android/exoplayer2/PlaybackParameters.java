// Stand-in for ExoPlayer's PlaybackParameters, written for this project; only the members the app calls.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
