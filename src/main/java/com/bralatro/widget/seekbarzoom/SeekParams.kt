package com.bralatro.widget.seekbarzoom

/** A change of an IndicatorSeekBar's value: the bar, its new progress, and whether the user made it. */
class SeekParams(val seekBar: IndicatorSeekBar, val progress: Int, val fromUser: Boolean)
