/*
 * Holds the application context and the volatile USB and preview flags that several threads and
 * screens read and write.
 */
package util

import android.content.Context

/**
 * The application context and the app-wide USB and preview flags that screens and services share.
 */
object AppContext {
    /**
     * Must be assigned before any read, or the lateinit access throws.
     */
    lateinit var context: Context

    /** A module was attached while the app ran (or the app was started by the attach). */
    @Volatile
    var usbAttached = false
    @Volatile
    var usbConnected = false
    @Volatile
    var usbReady = false
    @Volatile
    var usbConfigured = false
    @Volatile
    var superMinEnabled = false
    @Volatile
    var previewPaused = false
}
