// Stand-in for ExoPlayer's ExoPlaybackException, written for this project; only the members the app calls.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
