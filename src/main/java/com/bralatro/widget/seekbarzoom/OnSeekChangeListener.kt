/*
 * Although the parameter types allow null, IndicatorSeekBar's adapter only ever passes non-null
 * arguments.
 */
package com.bralatro.widget.seekbarzoom

/** Hears an IndicatorSeekBar: the user's touch starting and ending, and each change of its value. */
interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams?)

    fun onStartTrackingTouch(seekBar: IndicatorSeekBar?)

    fun onStopTrackingTouch(seekBar: IndicatorSeekBar?)
}
