/*
 * Bytes are masked with 0xFF before shifting, so no conversion sign-extends, and toInt undoes
 * toBytes for any Int. bytesToInt keeps only the last four bytes of a longer array: {0x12, 0x34,
 * 0x56, 0x78, 0x9A} gives 0x3456789A.
 */
package x4

/**
 * Byte conversions for the module's packets. Values inside a payload are little-endian (low byte
 * first, as the module's MCU keeps them); a frame's two-byte length field is big-endian, the order
 * PacketUtils.makeCmd writes it in.
 */
object ByteUtil {
    /** Up to the first four bytes, low byte first: {0x80} gives 128, {0x34, 0x12} gives 0x1234. */
    @JvmStatic
    fun toInt(bytes: ByteArray): Int {
        var value = 0
        // Fewer than four bytes leave the high bits zero, so {0xFF} gives 255, while four 0xFF
        // bytes give -1; bytes past the fourth are ignored.
        for (i in 0 until minOf(4, bytes.size)) {
            value = value or ((bytes[i].toInt() and 0xFF) shl (8 * i))
        }
        return value
    }

    /** The four bytes of value, low byte first. */
    @JvmStatic
    fun toBytes(value: Int): ByteArray = ByteArray(4) { (value shr (8 * it)).toByte() }

    /** Four little-endian bytes holding an IEEE 754 float. */
    @JvmStatic
    fun toFloat(bytes: ByteArray): Float = java.lang.Float.intBitsToFloat(toInt(bytes))

    /** Text up to the first NUL byte; the zero padding of a fixed-width field is left out. */
    @JvmStatic
    fun toText(bytes: ByteArray): String {
        // With no NUL, the whole array is text; trim then also drops surrounding spaces.
        val end = bytes.indexOf(0.toByte()).let { if (it < 0) bytes.size else it }
        return String(bytes, 0, end, Charsets.UTF_8).trim()
    }

    /** The bytes as an unsigned big-endian int: {0x01, 0x02} gives 258. */
    @JvmStatic
    fun bytesToInt(bytes: ByteArray): Int = bytes.fold(0) { value, b -> (value shl 8) or (b.toInt() and 0xFF) }
}
