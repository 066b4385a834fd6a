/*
 * A FrameLayout the user can drag inside its parent, always kept fully within the parent's bounds.
 */
package com.bralatro.usbinfo.activity

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

class DownMoveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

	private var offsetX: Float = 0f
	private var offsetY: Float = 0f

	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(event: MotionEvent): Boolean {
		val rawX = event.rawX
		val rawY = event.rawY
		val parent = parent as ViewGroup
		when (event.action) {
			MotionEvent.ACTION_DOWN -> {
				// Storing the grab offset keeps the touched point under the finger, instead of
				// snapping the view's corner to it.
				offsetX = rawX.minus(x)
				offsetY = rawY.minus(y)
			}
			MotionEvent.ACTION_MOVE -> {
				val maxX = parent.width - width
				val maxY = parent.height - height

				var curX = rawX - offsetX
				var curY = rawY - offsetY

				// For example, with a parent 1000 wide and a view 200 wide, maxX is 800, so 950
				// becomes 800 and -30 becomes 0.
				curX = if (curX > maxX) {
					maxX.toFloat()
				} else {
					if (curX < 0) 0f else curX
				}

				curY = if (curY > maxY) {
					maxY.toFloat()
				} else {
					if (curY < 0) 0f else curY
				}

				x = curX
				y = curY
			}
		}
		// Returning true for every event keeps MOVE events coming after DOWN.
		return true
	}
}
