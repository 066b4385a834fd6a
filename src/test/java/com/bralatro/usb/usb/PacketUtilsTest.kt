/*
 * Checks the framing helpers on one light command. SendPacketUtil.setLight builds a packet with a
 * 64-byte head that carries the frame's size. PacketUtils then unpacks and validates that packet,
 * and cutUSBDataHead strips the head, whether or not 512 more bytes sit in front of it.
 */
package com.bralatro.usb.usb

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PacketUtilsTest {

    @Test
    fun frameHeadAndCrcAreBuiltAndChecked() {
        // setLight(50) yields the whole packet, head and frame together; every other call in this
        // test reads it back.
        val packet = SendPacketUtil.setLight(50)

        // Function 0x55, length 4, head CRC, the raw light 128 low byte first, frame CRC
        // (CRC-16/CCITT, start 0)
        val frame = byteArrayOf(0x6E, 0, 0, 0x55, 0, 4, 0x2A, 0x01, 0x80.toByte(), 0, 0, 0, 0xDD.toByte(), 0x38)
        assertArrayEquals(frame, PacketUtils.unpackData(packet))
        assertEquals(1, PacketUtils.checkUSBHeader(packet))
        // Byte 40 of the head holds the frame size, here 14: ten bytes of framing around the
        // four-byte payload.
        assertEquals(frame.size, packet[40].toInt())
        assertTrue(PacketUtils.isCompleteData(packet))
        assertEquals(USBMessageType.LIGHT, Inpacket(true, PacketUtils.unpackData(packet)).msgType)

        // One byte short of its stated length, the frame no longer counts as complete.
        assertFalse(PacketUtils.isCompleteData(packet.copyOf(packet.size - 1)))
        // Zeroing byte 33 spoils the head's marker, so checkUSBHeader returns 0 instead of the 1
        // above.
        assertEquals(0, PacketUtils.checkUSBHeader(packet.copyOf().also { it[33] = 0 }))
    }

    @Test
    fun cutUSBDataHeadLeavesTheFrameAndItsSizeAfterTheSmallHead() {
        val frame = PacketUtils.unpackData(SendPacketUtil.setLight(50))
        val data = SendPacketUtil.setLight(50)
        // cutUSBDataHead reports the remaining length through this one-element array, so the array
        // starts with the packet's full size.
        val size = intArrayOf(data.size)

        assertTrue(PacketUtils().cutUSBDataHead(data, size))
        assertEquals(frame.size, size[0])
        assertArrayEquals(frame, data.copyOf(size[0]))
    }

    @Test
    fun cutUSBDataHeadReadsTheBigHeadsLengthAt552() {
        // The big head: 512 bytes, then the small head's 64, so its markers sit at 512 and 544.
        val data = ByteArray(512) + SendPacketUtil.setLight(50)
        val size = intArrayOf(data.size)

        // With 512 zero bytes in front, the head is found 512 bytes later, and the frame size
        // still comes back in size[0].
        assertTrue(PacketUtils().cutUSBDataHead(data, size))
        assertArrayEquals(PacketUtils.unpackData(SendPacketUtil.setLight(50)), data.copyOf(size[0]))
    }
}
