/*
 * Persists camera and UI settings through PreferenceStore, one fixed string key per value. Nothing
 * is cached, so each read goes back to the store and each setter writes straight through. Getters
 * pass a default to PreferenceStore and use the elvis operator for a null result. Most read and
 * write pairs share one key, such as USB_Colorize for getColorize and setColorize.
 * isSettingEnabled and setSetting handle boolean keys that the caller chooses.
 */
package app.camera

import util.AppLogger
import util.PreferenceStore

object AppSettings {
    val imageMode: Int
        get() = PreferenceStore.getInt("imageMode", 0) ?: 0

    fun setImageMode(mode: Int) {
        PreferenceStore.putInt("imageMode", mode)
    }

    val cursorStyle: Int
        get() = PreferenceStore.getInt("USB_CursorStyle", 0) ?: 0

    fun setCursorStyle(style: Int) {
        PreferenceStore.putInt("USB_CursorStyle", style)
    }

    fun getColorize(): Int {
        // Passes 1 as the default, while a null result from the store becomes -1.
        return PreferenceStore.getInt("USB_Colorize", 1) ?: -1
    }

    fun setColorize(mode: Int) {
        // Logs the mode at error level before it is written.
        AppLogger.e("保存了伪彩色$mode")
        PreferenceStore.putInt("USB_Colorize", mode)
    }

    var isVideoHotEnabled: Boolean
        get() = PreferenceStore.getBoolean("VideoHot", false) ?: false
        set(hot) {
            PreferenceStore.putBoolean("VideoHot", hot)
        }

    val isTakePhotoSoundEnabled: Boolean
        get() = PreferenceStore.getBoolean("TAKE_PHOTO_SOUND", true) ?: true

    fun setTakePhotoSoundEnabled(enabled: Boolean) {
        PreferenceStore.putBoolean("TAKE_PHOTO_SOUND", enabled)
    }

    var isVisualPhotoEnabled: Boolean
        get() = PreferenceStore.getBoolean("VisualPhoto", false) ?: false
        set(photoVisible) {
            PreferenceStore.putBoolean("VisualPhoto", photoVisible)
        }

    var isPipEnabled: Boolean
        get() = PreferenceStore.getBoolean("PIP", false) ?: false
        set(pip) {
            PreferenceStore.putBoolean("PIP", pip)
        }

    /** The video measure target as its place in VideoMeasureActivity's list; the first one unless picked. */
    fun getVideoMeasureIndex(): Int = PreferenceStore.getInt("VideoMeasureIndex", 0)

    fun setVideoMeasureIndex(index: Int) {
        PreferenceStore.putInt("VideoMeasureIndex", index)
    }

    var cursorX: Int
        get() = PreferenceStore.getInt("USB_Cursor_X", -10000) ?: -10000
        set(x) {
            PreferenceStore.putInt("USB_Cursor_X", x)
        }

    var cursorY: Int
        get() = PreferenceStore.getInt("USB_Cursor_Y", -10000) ?: -10000
        set(y) {
            PreferenceStore.putInt("USB_Cursor_Y", y)
        }

    /**
     * Passes false as the default for every key except logo_overlay. That key gets true, so it
     * reads as on until setSetting stores false for it.
     */
    fun isSettingEnabled(key: String): Boolean {
        if (key == "logo_overlay") {
            return PreferenceStore.getBoolean(key, true) ?: true
        }
        return PreferenceStore.getBoolean(key, false) ?: false
    }

    fun setSetting(key: String, enabled: Boolean) {
        PreferenceStore.putBoolean(key, enabled)
    }
}
