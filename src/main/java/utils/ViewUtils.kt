/*
 * Ties a control's look to its state: enabling it also resets alpha to full, overwriting any other
 * alpha.
 */
package utils

import android.view.View

object ViewUtils {
    /** Enables or disables a control; a disabled one is drawn faded. */
    @JvmStatic
    fun setViewEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.4f
    }
}
