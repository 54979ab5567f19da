// Stand-in for ExoPlayer's DefaultExtractorsFactory, written for this project; only the members the app calls.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
