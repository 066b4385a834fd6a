package statusbar

import android.app.Activity
import android.view.WindowManager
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

    /** Hides the status bar (full screen) or shows it again. */
    @JvmStatic
    fun setFullScreen(activity: Activity, fullScreen: Boolean) {
        if (fullScreen) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
