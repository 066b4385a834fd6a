/*
 * Serialises the three head fields into twelve new bytes each time bytes is read.
 */
package com.bralatro.usb.usb

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The USB transport head that PacketUtils.addUSBDataHead puts at offset 32: the "BHHU" token, the
 * command and the length of the frame that follows, each a little-endian int.
 */
class USBDataHead(private val token: Int, private val cmd: Int, private val length: Int) {
    /**
     * Example: cmd 1 becomes the four bytes 01 00 00 00.
     */
    val bytes: ByteArray
        get() = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(token).putInt(cmd).putInt(length).array()
}
