/*
 * Sets the status bar's colour, full-screen flag, transparency and icon tone on an activity's
 * window. Each call changes only its own flag or bit.
 */
package statusbar

import android.app.Activity
import android.graphics.Color
import android.view.View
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
            // The flag hides the status bar for this window only, and clearing it brings the bar
            // back.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /** A clear status bar, through which the page's own background shows. */
    @JvmStatic
    fun setup(activity: Activity) {
        // Android draws statusBarColor only when the window draws the system bar backgrounds, so
        // the flag is set before the transparent colour.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    /** Dark status bar icons for a light page (true), light icons for a dark one (false). */
    @JvmStatic
    fun setLightMode(activity: Activity, light: Boolean) {
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        // Sets or clears only the light-status-bar bit and keeps the decor view's other flags.
        decor.systemUiVisibility = if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
