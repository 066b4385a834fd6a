/*
 * Builds its three text views in code and stacks them in a frame: the title centred, the back
 * button at the start and the right button at the end. setTitleOnly and setTitleWithLeft set the
 * title and which buttons show; the right button's text, the listeners and showing the right
 * button are set separately.
 */
package com.bralatro.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.bralatro.modulebase.R

/**
 * The screens' title bar: a centred title, a back button on the left and an optional text button on
 * the right. Both buttons start hidden.
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val titleView = TextView(context)
    private val leftButton = TextView(context)
    private val rightButton = TextView(context)

    init {
        setBackgroundColor(context.getColor(R.color.color_title_background))
        // 48 dp and 12 dp are turned into pixels and truncated: at density 2.0 the bar is at least
        // 96 px high and has 24 px of padding.
        minimumHeight = (48 * resources.displayMetrics.density).toInt()
        val padding = (12 * resources.displayMetrics.density).toInt()
        // All three views share the same colour, 16 sp text size and padding.
        for (view in listOf(titleView, leftButton, rightButton)) {
            view.setTextColor(context.getColor(R.color.color_text_primary))
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            view.setPadding(padding, padding, padding, padding)
        }
        leftButton.setText(R.string.title_back)
        // GONE rather than invisible, so hidden buttons add nothing to the frame's measured size.
        leftButton.visibility = View.GONE
        rightButton.visibility = View.GONE
        // The title is added first, so where the views overlap the buttons are drawn above it.
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // START and END follow the layout direction, so in a right-to-left layout the back button
        // sits on the right.
        addView(leftButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(rightButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    /** The title alone, without buttons. */
    fun setTitleOnly(@StringRes title: Int) {
        titleView.setText(title)
        hideLeftBtn()
        hideRightBtn()
    }

    /** The title with the back button. */
    fun setTitleWithLeft(@StringRes title: Int) = setTitleWithLeft(context.getString(title))

    fun setTitleWithLeft(title: String?) {
        // A null title leaves the title empty.
        titleView.text = title
        showLeftBtn()
        hideRightBtn()
    }

    fun setLeftBtnListener(listener: View.OnClickListener?) = leftButton.setOnClickListener(listener)

    fun setRightBtnListener(listener: View.OnClickListener?) = rightButton.setOnClickListener(listener)

    fun setRightBtnTitle(title: String?) {
        // Only sets the text; the button stays hidden until showRightBtn runs.
        rightButton.text = title
    }

    fun showLeftBtn() {
        leftButton.visibility = View.VISIBLE
    }

    fun hideLeftBtn() {
        leftButton.visibility = View.GONE
    }

    fun showRightBtn() {
        rightButton.visibility = View.VISIBLE
    }

    fun hideRightBtn() {
        rightButton.visibility = View.GONE
    }

    /** Lays the bar out again after its content changed. */
    fun refreshLayout() = requestLayout()
}
