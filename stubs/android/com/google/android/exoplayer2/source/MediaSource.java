// Stand-in for ExoPlayer 2's MediaSource (not served here): a marker type.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
