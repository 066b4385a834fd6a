package g4

import kotlin.math.abs

/**
 * Float comparison that ignores rounding noise.
 */
object FloatUtils {
    /** Equal to within 0.001, so 90f and an animation's 89.99999f count as the same angle. */
    @JvmStatic
    fun isEqual(a: Float, b: Float): Boolean = abs(a - b) < 0.001f
}
