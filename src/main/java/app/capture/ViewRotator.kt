/*
 * Rotates views to a target angle, either at once or with a 200 ms linear animation, and can
 * animate height along with rotation. The single-angle methods normalize the angle first and do
 * nothing when the view already sits at it.
 */
package app.capture

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import g4.FloatUtils

/**
 * Applies rotation and optional height animations to a [View].
 */
object ViewRotator {
    /**
     * Reduces the angle modulo 360 and shifts results above 180 down by 360.
     * @param angle Input angle in degrees
     * @return Reduced angle, at most 180
     */
    fun normalizeAngle(angle: Int): Int {
        // Kotlin's % keeps the sign of the dividend, so 270 gives -90, 450 gives 90 and -270 stays
        // -270.
        val result = angle % 360
        return if (result > 180) result - 360 else result
    }

    fun animateRotation(targetView: View, angle: Int) {
        val animatedAngle = normalizeAngle(angle)

        targetView.let {
            // When FloatUtils.isEqual reports that the rotation already matches, no animator is
            // created. The animation runs from the current rotation, so going from 170 to -170
            // sweeps 340 degrees through 0.
            if (!FloatUtils.isEqual(it.rotation, animatedAngle.toFloat())) {
                val valueAnimator = ValueAnimator.ofFloat(it.rotation, animatedAngle.toFloat()).apply {
                    duration = 200
                    interpolator = LinearInterpolator()
                    addUpdateListener { animator ->
                        it.rotation = animator.animatedValue as Float
                    }
                }
                valueAnimator.start()
            }
        }
    }

    fun setRotationInstant(targetView: View, angle: Int) {
        val animatedAngle = normalizeAngle(angle)
        targetView.let {
            if (!FloatUtils.isEqual(it.rotation, animatedAngle.toFloat())) {
                it.rotation = animatedAngle.toFloat()
            }
        }
    }

    fun animateRotationAndHeight(targetView: View, angle: Int, height: Int) {
        // Unlike the other methods, this uses the angle as given, without normalizing; if the
        // rotation already matches, the height animation is skipped too.
        if (FloatUtils.isEqual(targetView.rotation, angle.toFloat())) return

        ValueAnimator.ofFloat(targetView.rotation, angle.toFloat()).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addUpdateListener {
                targetView.rotation = it.animatedValue as Float
            }
            start()
        }
        ValueAnimator.ofFloat(targetView.height.toFloat(), height.toFloat()).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addUpdateListener {
                // Starts from the view's current laid-out height; each frame writes the layout
                // height directly and requests a new layout.
                targetView.layoutParams.height = (it.animatedValue as Float).toInt()
                targetView.requestLayout()
            }
            start()
        }
    }
}
