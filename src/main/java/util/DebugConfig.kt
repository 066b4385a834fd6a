/*
 * A process-wide flag; @Volatile makes a change from one thread visible to readers on other
 * threads.
 */
package util

/**
 * Debug switches. enabled: CameraService also reads the module's temperature calibration when the
 * link comes up; off unless a debug run turns it on.
 */
object DebugConfig {
    @Volatile
    var enabled = false
}
