// Stand-in for ExoPlayer 2's DataSource (not served here): marker types.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
