/*
 * Encodes bytes as Base64 through android.util.Base64, with NO_WRAP so the output has no line
 * breaks.
 */
package g4

import android.util.Base64

/** Base64 (standard alphabet, padded, on one line) of bytes. */
object Base64Codec {
    @JvmStatic
    fun encode(bytes: ByteArray): ByteArray = Base64.encode(bytes, Base64.NO_WRAP)
}
