package com.shuyu.gsyvideoplayer.utils;

/**
 * Stands in for GSYVideoPlayer's GSYVideoType, which no registry here serves: how the players draw
 * their frames. The stand-in players (com.shuyu.gsyvideoplayer.video) draw on a TextureView.
 */
public class GSYVideoType {
    /** Frames drawn on a TextureView, which reports each new frame. */
    public static final int TEXTURE = 0;

    /**
     * Fixed here, while the library's setRenderType can change it.
     */
    public static int getRenderType() {
        return TEXTURE;
    }
}
