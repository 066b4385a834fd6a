/*
 * Scans the device's interfaces once, when the driver is created, and wraps each interface that
 * qualifies in a UsbSerialPort for the same device.
 */
package com.bralatro.usb.driver

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice

/**
 * The driver for one module: a serial port for each interface that has a bulk IN and a bulk OUT
 * endpoint.
 */
class UsbSerialDriver(val device: UsbDevice) {
    val ports: List<UsbSerialPort> = (0 until device.interfaceCount).map { device.getInterface(it) }
        .filter { intf ->
            val bulk = (0 until intf.endpointCount).map { intf.getEndpoint(it) }
                .filter { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
            // An interface with bulk endpoints in only one direction, or with none, gives no port,
            // so ports may be empty.
            bulk.any { it.direction == UsbConstants.USB_DIR_IN } &&
                bulk.any { it.direction == UsbConstants.USB_DIR_OUT }
        }
        .map { UsbSerialPort(device, it) }
}
