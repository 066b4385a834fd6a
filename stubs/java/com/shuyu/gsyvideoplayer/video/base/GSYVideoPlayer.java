/*
 * Constructors only; the library's class also has methods, absent here.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stands in for GSYVideoPlayer's GSYVideoPlayer, which no registry here serves: the player type that
 * a full-window player hands its playback back to (GSYBaseVideoPlayer.resolveNormalVideoShow).
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {
    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
