// Stand-in for the phone's camera service under Robolectric, beside Robolectric's own camera
// shadows: a capture session asked for without a Handler reports to the calling thread's looper, as
// Android's camera device does (Robolectric's needs a Handler). Registered as a shadow in
// src/test/resources/robolectric.properties; a test adds the phone's cameras through
// ShadowCameraManager.addCamera.
package standin

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.impl.CameraDeviceImpl
import android.os.Handler
import android.os.Looper
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraDeviceImpl

@Implements(CameraDeviceImpl::class, isInAndroidSdk = false)
class PhoneCamera : ShadowCameraDeviceImpl() {
    @Implementation
    override fun createCaptureSession(outputs: List<Surface>, callback: CameraCaptureSession.StateCallback, handler: Handler?) {
        // On a thread with no looper this throws NullPointerException; Android's camera device
        // throws IllegalArgumentException there.
        super.createCaptureSession(outputs, callback, handler ?: Handler(Looper.myLooper()!!))
    }
}
