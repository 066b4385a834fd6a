package statusbar

import android.app.Activity
import androidx.annotation.ColorInt

/**
 * Status bar helpers for the app's screens.
 */
object StatusBarUtils {
    /** Paints the status bar in the given colour. */
    @JvmStatic
    fun setColor(activity: Activity, @ColorInt color: Int) {
        activity.window.statusBarColor = color
    }
}
