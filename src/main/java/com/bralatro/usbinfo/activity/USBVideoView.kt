/*
 * TextureView that handles pinch-to-zoom on its own touches. Every touch event goes to a
 * ScaleGestureDetector. Each scale step multiplies the running zoom, clamps it, and rebuilds the
 * transform matrix around the view centre. The listener is told only when the applied zoom
 * actually changes.
 */
package com.bralatro.usbinfo.activity

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import android.view.View

import app.camera.OnValueChangedListener

import kotlin.math.max
import kotlin.math.min

class USBVideoView constructor(context: Context, attrs: AttributeSet? = null) : TextureView(
    context, attrs), View.OnTouchListener {

    private val transformMatrix = Matrix()
    private var scale = 1f
    private var lastScale = scale
    private var scaleListener: OnValueChangedListener? = null
    private val mScaleGestureDetector: ScaleGestureDetector

    init {
        setOnTouchListener(this)
        mScaleGestureDetector = ScaleGestureDetector(context, ScaleGestureListener())
    }

    private fun applyScale(newScale: Float, centerX: Float, centerY: Float) {
        // Skips the matrix and listener work when the clamped scale equals the last one applied,
        // for example when pinching further while already at 2.83.
        if (lastScale != newScale) {
            // The reset makes the matrix hold only this scale instead of multiplying it onto
            // earlier ones.
            transformMatrix.reset()
            transformMatrix.postScale(newScale, newScale, centerX, centerY)
            setTransform(transformMatrix)
            if (scaleListener != null) {
                scaleListener!!.onValueChanged(newScale)
            }
        }
        lastScale = newScale
    }

    private inner class ScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // For example, 2.5 times a factor of 1.2 gives 3.0, which the next line clamps to
            // 2.83.
            scale *= detector.scaleFactor
            // Zoom is kept between 1x and 2.83x
            scale = max(1f, min(scale, 2.83f))
            pivotX = (width / 2).toFloat()
            pivotY = (height / 2).toFloat()
            applyScale(scale, pivotX, pivotY)
            return true
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        mScaleGestureDetector.onTouchEvent(event)
        // Returns true to consume every touch, so later events of the same gesture still reach
        // this view.
        return true
    }

    fun setScaleChange(scaleChange: OnValueChangedListener) {
        scaleListener = scaleChange
    }
}
