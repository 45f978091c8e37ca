// Stand-in for ExoPlayer 2's TrackSelector (not served here): a marker type.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelector {
}
