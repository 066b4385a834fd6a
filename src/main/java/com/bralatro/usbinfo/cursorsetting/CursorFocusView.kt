/*
 * A draggable overlay image that follows touch drags and programmatic moves while keeping its
 * center inside the parent ViewGroup. Touch drags and moveToX/moveToY all end in moveClamped,
 * which sets x/y and records lastX/lastY. savePosition copies those values into AppSettings on
 * detach and on reset, and restorePosition reads them back once, at the first draw. setCursorStyle
 * picks the image and tint and shows the view, or hides and recenters it for style 0.
 */
package com.bralatro.usbinfo.cursorsetting

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.bralatro.usbinfo.R
import util.ColorResolver
import util.DisplayRotation
import app.camera.AppSettings

/**
 * Cursor/focus overlay that tracks touch and clamps to parent.
 */
class CursorFocusView : AppCompatImageView, View.OnTouchListener {

    /**
     * Gap between the finger's raw screen position and the view's x/y, captured on ACTION_DOWN so
     * that dragging does not snap the view's corner to the finger.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    /**
     * Lets restorePosition run only on the first onDraw, so later redraws cannot overwrite moves
     * made since then.
     */
    private var positionRestored = false
    var locked = false

    // -10000 marks a position that has not been set
    private var lastX = -10000
    private var lastY = -10000

    /**
     * Flips the sign of the delta that moveToX/moveToY apply when the display is rotated 90 or 270
     * degrees.
     */
    var revert = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setOnTouchListener(this)
    }

    /**
     * Each axis is restored on its own; a saved -10000 leaves that axis at its current position.
     */
    private fun restorePosition() {
        if (positionRestored) return
        positionRestored = true
        val savedX = AppSettings.cursorX
        if (savedX != -10000) {
            x = savedX.toFloat()
            lastX = x.toInt()
        }
        val savedY = AppSettings.cursorY
        if (savedY != -10000) {
            y = savedY.toFloat()
            lastY = y.toInt()
        }
    }

    /**
     * Clamps the view's left/top edge so its center stays within the parent: with a parent 1000
     * wide and a view 100 wide, x is kept in -50..950.
     */
    private fun moveClamped(fx: Float, fy: Float) {
        if (locked || visibility == View.GONE) return
        // Requires the parent to be a ViewGroup, or this cast throws.
        val parentView = parent as ViewGroup
        val parentWidth = parentView.width
        val parentHeight = parentView.height
        val maxX = parentWidth - width / 2
        val minX = -width / 2
        val maxY = parentHeight - height / 2
        val minY = -height / 2
        var ax = fx; if (ax > maxX) ax = maxX.toFloat() else if (ax < minX) ax = minX.toFloat()
        var ay = fy; if (ay > maxY) ay = maxY.toFloat() else if (ay < minY) ay = minY.toFloat()
        x = ax; y = ay
        lastX = x.toInt(); lastY = y.toInt()
    }

    /**
     * Centers the view but saves -10000 for both axes, so the next restore keeps the layout
     * position.
     */
    fun reset() {
        visibility = View.GONE
        locked = false
        val parentView = parent as ViewGroup
        x = (parentView.width - width) / 2f
        y = (parentView.height - height) / 2f
        lastX = -10000
        lastY = -10000
        savePosition()
    }

    fun savePosition() {
        AppSettings.cursorX = lastX
        AppSettings.cursorY = lastY
    }

    @SuppressLint("DiscouragedApi")
    fun setCursorStyle(style: Int, color: Int) {
        if (style == 0) {
            // Style 0 hides the cursor, and reset runs only when the cursor is currently visible.
            if (visibility == View.VISIBLE) reset()
            return
        }
        // Styles outside 1..10 and colors outside 0..2 keep the previous image or filter, but the
        // view still becomes visible.
        when (style) {
            1 -> setImageResource(R.mipmap.mc_preview_cusor1_white)
            2 -> setImageResource(R.mipmap.mc_preview_cusor2_white)
            3 -> setImageResource(R.mipmap.mc_preview_cusor3_white)
            4 -> setImageResource(R.mipmap.mc_preview_cusor4_white)
            5 -> setImageResource(R.mipmap.mc_preview_cusor5_white)
            6 -> setImageResource(R.mipmap.mc_preview_cusor6_white)
            7 -> setImageResource(R.mipmap.mc_preview_cusor7_white)
            8 -> setImageResource(R.mipmap.mc_preview_cusor8_white)
            9 -> setImageResource(R.mipmap.mc_preview_cusor9_white)
            10 -> setImageResource(R.mipmap.mc_preview_cusor10_white)
        }
        when (color) {
            0 -> setColorFilter(ColorResolver.tintFilter(R.color.color_cursor0))
            1 -> setColorFilter(ColorResolver.tintFilter(R.color.color_cursor1))
            2 -> setColorFilter(ColorResolver.tintFilter(R.color.color_cursor2))
        }
        visibility = View.VISIBLE
    }

    /**
     * At rotation 90 or 270, an X input moves the view along Y by its distance from the current x.
     * For example, at 90 with revert set, x=100 and i=130 give d=30, so y grows by 30; at 270 it
     * shrinks by 30.
     */
    fun moveToX(i: Int) {
        if (locked || visibility == View.GONE) return
        when (DisplayRotation.rotation) {
            90 -> { val d = i - x; moveClamped(x, y - (if (revert) -d else d)) }
            270 -> { val d = i - x; moveClamped(x, y + (if (revert) -d else d)) }
            else -> moveClamped(i.toFloat(), y)
        }
    }

    /**
     * Mirrors moveToX: at rotation 90 or 270, a Y input moves the view along X by its distance
     * from the current y.
     */
    fun moveToY(i: Int) {
        if (locked || visibility == View.GONE) return
        when (DisplayRotation.rotation) {
            90 -> { val d = i - y; moveClamped(x + (if (revert) -d else d), y) }
            270 -> { val d = i - y; moveClamped(x - (if (revert) -d else d), y) }
            else -> moveClamped(x, i.toFloat())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        savePosition()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        restorePosition()
    }

    /**
     * Returns false while locked so the event is not consumed. Otherwise it consumes every event
     * and moves the view by raw coordinates minus the offset from ACTION_DOWN.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (locked) return false
        val rawX = event.rawX
        val rawY = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchOffsetX = rawX - view.x
                touchOffsetY = rawY - view.y
            }
            MotionEvent.ACTION_MOVE -> moveClamped(rawX - touchOffsetX, rawY - touchOffsetY)
        }
        return true
    }
}
