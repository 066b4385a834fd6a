/*
 * Only accepted presses move lastPress, so presses every 300 ms pass at 0, 600 and 1200 ms. The
 * first call always passes.
 */
package utils

/** Keeps a second press that follows the first too closely from starting a request again. */
object RequestGuard {
    private const val MIN_INTERVAL_MS = 500L
    private var lastPress = 0L

    /** true when the last press that went through was under half a second ago: ignore this one. */
    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastPress < MIN_INTERVAL_MS) return true
        lastPress = now
        return false
    }
}
