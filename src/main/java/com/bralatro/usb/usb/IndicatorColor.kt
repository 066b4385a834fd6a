/*
 * Maps each indicator colour to its label and to the single byte exchanged with the module, in
 * both directions.
 */
package com.bralatro.usb.usb

import androidx.annotation.StringRes
import com.bralatro.usb.R

/**
 * The colours an indicator light of the module can take: the name the screens show and the byte the
 * module's LED takes (one bit each for red, green and blue).
 */
enum class IndicatorColor(@StringRes val colorName: Int, private val colorByte: Byte) {
    Red(R.string.mc_set_Indicator_red, 0x01),
    Green(R.string.mc_set_Indicator_green, 0x02),
    /**
     * The bytes are unique, so fromValue finds at most one match: 0x04 gives Blue, while 0x03 or 0
     * gives Red.
     */
    Blue(R.string.mc_set_Indicator_blue, 0x04);

    companion object {
        /** The byte sent to the module for the colour the user picked. */
        @JvmStatic
        fun getColorByte(color: IndicatorColor): Byte = color.colorByte

        /** The colour of a byte the module gave; Red for a byte of no colour, as the indicator reply reads it. */
        @JvmStatic
        fun fromValue(colorByte: Byte): IndicatorColor = values().firstOrNull { it.colorByte == colorByte } ?: Red
    }
}
