// Stand-in for ExoPlayer's DefaultBandwidthMeter, written for this project; only the members the app calls.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
