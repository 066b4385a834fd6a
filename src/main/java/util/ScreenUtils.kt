package util

import android.content.Context

/**
 * The screen's sizes the preview lays its video out by.
 */
object ScreenUtils {
    /** The screen's width in pixels (1080 on a 1080 × 2340 phone held upright). */
    @JvmStatic
    fun unit(context: Context): Int = context.resources.displayMetrics.widthPixels
}
