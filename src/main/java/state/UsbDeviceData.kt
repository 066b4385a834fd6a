package state

import android.hardware.usb.UsbDevice

/**
 * The opened module and its connection's file descriptor, which the camera library opens the video
 * on.
 */
data class UsbDeviceData(val device: UsbDevice?, val fd: Int)
