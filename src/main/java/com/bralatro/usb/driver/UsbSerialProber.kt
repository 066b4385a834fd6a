/*
 * Matches a device by its exact vendor and product pair: only listed pairs get a driver, and any
 * other device gives null.
 */
package com.bralatro.usb.driver

import android.hardware.usb.UsbDevice

/**
 * Finds the driver for a module by its vendor and product ids.
 */
class UsbSerialProber(private val supported: Set<Pair<Int, Int>>) {

    /** The driver for device, or null when it is not a module this app talks to. */
    fun probeDevice(device: UsbDevice): UsbSerialDriver? =
        if ((device.vendorId to device.productId) in supported) UsbSerialDriver(device) else null

    /**
     * getDefaultProber makes a new prober with the fixed pair list on each call.
     */
    companion object {
        /** The camera modules the device page looks for (vendor, product). */
        @JvmStatic
        fun getDefaultProber() = UsbSerialProber(setOf(11779 to 9479, 1204 to 241))
    }
}
