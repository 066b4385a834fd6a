/*
 * Shares one instance whose play call checks the shutter setting, then builds a fresh MediaPlayer
 * for each sound.
 */
package capture

import android.content.Context
import android.media.MediaPlayer
import app.camera.AppSettings

/**
 * Plays the app's short sounds (the shutter) once each.
 */
class SoundPlayer private constructor() {

    /**
     * Plays the raw sound [resId] unless the settings turned the shutter sound off; the player is
     * released when it ends.
     */
    fun play(context: Context, resId: Int) {
        if (!AppSettings.isTakePhotoSoundEnabled) return
        // create gives null when the sound cannot be prepared, and then nothing plays.
        MediaPlayer.create(context, resId)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    companion object {
        private val instance = SoundPlayer()

        @JvmStatic
        fun getInstance(): SoundPlayer = instance
    }
}
