/*
 * Builds the 256-entry lookup table once, when the object is initialised.
 */
package com.bralatro.usb.usb

/**
 * The table for the frames' CRC-16: polynomial 0x1021 (CCITT), high byte first, as the loop in
 * PacketUtils.crcCalc runs it with start value 0 and no final XOR.
 */
object CrcTableUtils {
    @JvmField
    val gCrcTable = IntArray(256) { index ->
        var crc = index shl 8
        // Example: index 1 starts as 0x0100 and reaches 0x8000 after seven shifts; the eighth
        // shift, masked to 16 bits, gives 0x1021.
        repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        crc and 0xFFFF
    }
}
