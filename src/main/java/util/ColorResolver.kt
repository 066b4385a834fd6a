/*
 * Looks up strings and colour filters through AppContext.context, so callers need no Context of
 * their own; the filter uses SRC_IN, which keeps each pixel's alpha and paints it in the resource
 * colour.
 */
package util

import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

/**
 * Strings and colours from the app's resources, for code that has no context at hand.
 */
object ColorResolver {
    @JvmStatic
    fun getString(resId: Int): String = AppContext.context.getString(resId)

    /** A filter that paints an image's shape in the colour resource [colorRes]. */
    @JvmStatic
    fun tintFilter(colorRes: Int): ColorFilter =
        PorterDuffColorFilter(AppContext.context.getColor(colorRes), PorterDuff.Mode.SRC_IN)
}
