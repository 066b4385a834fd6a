/*
 * Holds the three head fields as public mutable ints, which are 0 until filled in.
 */
package com.bralatro.usb.usb

/**
 * The transport head of a packet from the module (slave) to the phone (master), as
 * PacketUtils.cutUSBDataHead reads it.
 */
class USBPackSlvToMst {
    @JvmField
    var token = 0
    @JvmField
    var cmd = 0
    @JvmField
    var length = 0
}
