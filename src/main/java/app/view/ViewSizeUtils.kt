/*
 * Sets a view's layout width; assigning the params back makes the view lay out again.
 */
package app.view

import android.view.View

/**
 * Resizes a view through its layout params.
 */
object ViewSizeUtils {
    @JvmStatic
    fun setWidth(view: View, width: Int) {
        val params = view.layoutParams
        params.width = width
        view.layoutParams = params
    }
}
