/*
 * Holds one light's settings in mutable fields that a screen can change before they are sent back.
 */
package com.bralatro.usb.usb

import java.io.Serializable

/**
 * One indicator light of the module: which light it is (state: 1 lit at power-on, 2 lit when
 * ready), whether it is switched on, its colour and the colour byte sent to the module. Screens
 * hand it to each other in an Intent, so it is Serializable.
 */
class IndicatorData(
    var state: Int = 0,
    var indicatorSwitch: Boolean = false,
    var color: IndicatorColor = IndicatorColor.Red,
) : Serializable {
    /**
     * Taken from the constructor's colour; later changes to color leave it as it is until it is
     * assigned.
     */
    var originalColor: Byte = IndicatorColor.getColorByte(color)
}
