// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served here): keeps its media source, play state and whether it was released; no video is decoded.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    private MediaSource mediaSource;
    private boolean playWhenReady;
    private boolean released;

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void release() {
        mediaSource = null;
        playWhenReady = false;
        released = true;
    }
}
