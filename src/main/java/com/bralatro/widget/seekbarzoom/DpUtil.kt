/*
 * Converts dp to pixels with the display density, and turns byte counts into short text with two
 * decimals.
 */
package com.bralatro.widget.seekbarzoom

import android.content.Context
import android.util.TypedValue
import java.util.Locale

/**
 * Sizes: dp to pixels, and file sizes as text.
 */
object DpUtil {
    /**
     * At density 3.0, 16 dp gives 48 px; the result stays a Float.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** A byte count in the largest unit that keeps it at 1 or more: 1536 gives "1.50 KB". */
    @JvmStatic
    fun formatFileSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        var value = bytes.toDouble()
        var unit = 0
        // Dividing stops at GB, so 5 TB reads as 5120.00 GB; 1048576 is divided twice and gives
        // 1.00 MB.
        while (value >= 1024 && unit < 3) {
            value /= 1024
            unit++
        }
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.2f %s", value, arrayOf("B", "KB", "MB", "GB")[unit])
    }
}
