/*
 * Hashes bytes with MD5 and writes each digest byte as two lower-case hex digits, 32 characters in
 * all.
 */
package g4

import java.security.MessageDigest

/** MD5 digests as lower-case hex text. */
object Md5Helper {
    @JvmStatic
    fun digest(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
