/*
 * Turns text into Base64: its UTF-8 bytes are encoded, and the result is read back as ASCII text.
 */
package g4

/** Text in a form safe for any header or digest: the Base64 of its UTF-8 bytes. */
object StringCodec {
    @JvmStatic
    fun encode(text: String): String = String(Base64Codec.encode(text.toByteArray(Charsets.UTF_8)), Charsets.US_ASCII)
}
