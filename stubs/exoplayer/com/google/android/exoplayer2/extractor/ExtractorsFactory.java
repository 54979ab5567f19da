// Stand-in for ExoPlayer's ExtractorsFactory, written for this project; only the members the app calls.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
