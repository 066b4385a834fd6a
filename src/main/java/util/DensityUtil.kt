/*
 * Converts dp to pixels, rounded to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, so
 * 28.
 */
package util

/**
 * dp to pixels at the app's current display density.
 */
object DensityUtil {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * AppContext.context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Float): Int = dpToPx(dp)
}
