package com.bralatro.filemanage

import android.view.GestureDetector
import android.view.MotionEvent

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

internal class GestureListener(private val video: FileManageVideo) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        this.video.callTouchDoubleUp(e)
        return super.onDoubleTap(e)
    }

    override fun onLongPress(e: MotionEvent) {
        super.onLongPress(e)
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // UI toggles only when no brightness, volume or seek drag is in progress and the player is
        // not in error.
        if (!video.isChangePosition && !video.isChangeVolume && !video.isBrightness && video.currentState != GSYBaseVideoPlayer.CURRENT_STATE_ERROR) {
            video.callOnClickUiToggle(e)
        }
        return super.onSingleTapConfirmed(e)
    }
}
