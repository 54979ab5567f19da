// Stand-in for ExoPlayer's MediaSource, written for this project; only the members the app calls.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
