/*
 * Wraps android.util.Log. Debug and info messages go under the fixed tag or a given one, and
 * errors can carry a stack trace. Several method names lead to the same debug call.
 */
package util

import android.util.Log

/**
 * The app's log: every message goes to logcat under one tag, or under the tag the caller gives.
 */
object AppLogger {
    private const val TAG = "ThermalUsb"

    @JvmStatic
    fun log(msg: String?) {
        // toString turns a null message into the text "null", so Log never receives null.
        Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun log(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun logWithTag(tag: String, msg: String?) = log(tag, msg)

    @JvmStatic
    fun d(tag: String, msg: String?) = log(tag, msg)

    @JvmStatic
    fun info(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun info(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    @JvmStatic
    fun error(tag: String, e: Throwable) {
        // Passing the throwable makes logcat print its stack trace after the message.
        Log.e(tag, e.toString(), e)
    }
}
