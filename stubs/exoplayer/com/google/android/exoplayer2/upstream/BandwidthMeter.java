// Stand-in for ExoPlayer's BandwidthMeter, written for this project; only the members the app calls.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
