// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served here): a marker type.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
