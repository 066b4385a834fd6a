package util

import android.content.Context
import android.view.OrientationEventListener

/**
 * Follows how far the phone is turned from upright, from its orientation sensor, in steps of 90°
 * (0, 90, 180 or 270, the nearest step), and hands each reading's step to the callback. The last
 * step is kept in [rotation] for views that move by it.
 */
class DisplayRotation(context: Context) : OrientationEventListener(context) {
    private var callback: ((Int) -> Unit)? = null

    fun setRotationCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun onOrientationChanged(orientation: Int) {
        // Lying flat the sensor gives no direction.
        if (orientation == ORIENTATION_UNKNOWN) return
        // Rounds to the nearest 90° step: 314 gives 359 / 90 = 3, so 270; 350 gives 395 / 90 = 4,
        // which % 4 wraps to 0.
        rotation = (orientation + 45) / 90 % 4 * 90
        callback?.invoke(rotation)
    }

    companion object {
        /**
         * Shared by every instance and written only by the listener; readers on other threads see
         * the latest step.
         */
        @Volatile
        var rotation = 0
            private set
    }
}
