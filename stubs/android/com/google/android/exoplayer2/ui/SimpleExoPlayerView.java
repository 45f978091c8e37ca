// Stand-in for ExoPlayer 2's SimpleExoPlayerView (not served here): an empty frame that holds its player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
