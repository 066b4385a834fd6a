/*
 * Frame callback for the preview activity that forwards only hot-point coordinates to
 * updateHotPoint; frame buffers and ruleTemper text are ignored.
 */
package com.bralatro.usbinfo.activity

import com.bralatro.camera.callback.IFrameCallback

import java.nio.ByteBuffer

internal class PreviewFrameCallback(private val activity: PreviewActivity) : IFrameCallback {

    override fun onHot(x: Int, y: Int) {
        activity.updateHotPoint(x, y)
    }

    override fun onFrame(buffer: ByteBuffer) {
    }

    override fun ruleTemper(text: String) {
    }
}
