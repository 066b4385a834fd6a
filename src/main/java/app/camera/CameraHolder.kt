/*
 * Keeps one shared CameraNative reference. getOrCreateCamera builds it on first use, and release
 * only drops the reference, so the next call creates a new instance.
 */
package app.camera

import com.bralatro.camera.CameraNative

object CameraHolder {
    private var camera: CameraNative? = null

    fun setCamera(camera: CameraNative?) {
        this.camera = camera
    }

    fun getCamera(): CameraNative? {
        return camera
    }

    fun getOrCreateCamera(): CameraNative {
        if (camera == null) {
            camera = CameraNative()
        }
        return camera!!
    }

    fun release() {
        setCamera(null)
    }
}
