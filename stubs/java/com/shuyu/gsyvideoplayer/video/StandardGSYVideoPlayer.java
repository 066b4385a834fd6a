/*
 * Abstract here, unlike the library's concrete class, which brings its own layout.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Stands in for GSYVideoPlayer's StandardGSYVideoPlayer, which no registry here serves: the player
 * that app players extend. The work is done in GSYBaseVideoPlayer; the subclass gives the layout and
 * the full-screen button's images.
 */
public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
