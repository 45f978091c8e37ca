// Stand-in for ExoPlayer 2's DefaultTrackSelector (not served here): a marker type.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector implements TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
