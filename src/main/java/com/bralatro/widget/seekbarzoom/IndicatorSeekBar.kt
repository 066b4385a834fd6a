/*
 * Adds a float progress setter and a listener adapter to the platform SeekBar; the adapter
 * forwards all three callbacks and passes this bar rather than the base SeekBar. A float of 2.5
 * rounds to 3, and values past either end are then clamped by SeekBar.
 */
package com.bralatro.widget.seekbarzoom

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import kotlin.math.roundToInt

/**
 * A seek bar (0 to max, 100 unless the layout says otherwise) whose progress can be set from a
 * float, telling an OnSeekChangeListener when the user touches it and whenever its value changes.
 */
class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SeekBar(context, attrs) {

    /** Moves to the nearest whole step. */
    fun setProgress(progress: Float) = setProgress(progress.roundToInt())

    /**
     * Each call replaces the previous listener, and null removes it; onSeeking also fires for
     * changes made in code, with fromUser false.
     */
    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        setOnSeekBarChangeListener(listener?.let {
            object : OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
                    it.onSeeking(SeekParams(this@IndicatorSeekBar, progress, fromUser))

                override fun onStartTrackingTouch(seekBar: SeekBar) = it.onStartTrackingTouch(this@IndicatorSeekBar)

                override fun onStopTrackingTouch(seekBar: SeekBar) = it.onStopTrackingTouch(this@IndicatorSeekBar)
            }
        })
    }
}
