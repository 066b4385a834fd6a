/*
 * Shows a live Camera2 preview in a TextureView, with one button to leave the screen and one to
 * swap between the first two camera IDs. Opening starts in onSurfaceTextureAvailable or onStart
 * and runs openCamera; then stateCallback.onOpened stores the device, and createPreviewSession
 * aims a preview request at the view's surface. Once the session is configured,
 * startRepeatingRequest keeps frames flowing. openCamera must set imageDimension before the
 * session reads it, and cameraDevice is the shared state the later steps check. onStop closes the
 * device, and the background thread lives from construction until onDestroyView.
 */
package app.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import base.BaseFragment
import com.bralatro.modulebase.event.ExitVisibleVideoEvent
import com.bralatro.usbinfo.R
import org.greenrobot.eventbus.EventBus

class VisibleVideoFragment : BaseFragment() {
    /**
     * Request code sent with both CAMERA permission requests.
     */
    private val requestCode = 200
    private lateinit var previewView: TextureView
    /**
     * Set only in onOpened and cleared only in onError; onConfigured and startRepeatingRequest
     * return early while it is null.
     */
    private var cameraDevice: CameraDevice? = null
    /**
     * Rebuilt on each createPreviewSession call; startRepeatingRequest adds CONTROL_MODE to it and
     * builds the request from it.
     */
    private lateinit var captureRequestBuilder: CaptureRequest.Builder
    private lateinit var cameraCaptureSession: CameraCaptureSession
    /**
     * First SurfaceTexture output size of the chosen camera, set in openCamera and used as the
     * preview buffer size.
     */
    private lateinit var imageDimension: Size

    private var isFrontCamera: Boolean = false
    private lateinit var backgroundThread: HandlerThread
    private lateinit var backgroundHandler: Handler

    /**
     * Because openCamera passes a null handler, these callbacks run on the looper of the thread
     * that made that call.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            // A camera that opens after the window was removed is closed again: onStop found none
            // to close.
            if (view == null) {
                camera.close()
                return
            }
            cameraDevice = camera
            createPreviewSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
        }

        // Clearing the field makes a pending onConfigured or startRepeatingRequest return instead
        // of using the closed device.
        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            cameraDevice = null
        }
    }
    private val sensorOrientations = SparseIntArray()

    init {
        // 设备旋转方向到角度的映射
        sensorOrientations.append(Surface.ROTATION_0, 90)
        sensorOrientations.append(Surface.ROTATION_90, 0)
        sensorOrientations.append(Surface.ROTATION_180, 270)
        sensorOrientations.append(Surface.ROTATION_270, 180)
        startBackgroundThread()

    }

    private fun closeCamera() {
        cameraDevice?.close()
    }

    private fun createPreviewSession() {
        try {
            val texture: SurfaceTexture? = previewView.surfaceTexture
            // Sizing the texture buffer to imageDimension makes the camera deliver frames at that
            // size, not at the view's size.
            texture?.setDefaultBufferSize(imageDimension.width, imageDimension.height)
            val surface = Surface(texture)
            captureRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            captureRequestBuilder.addTarget(surface)

            // Configuration is asynchronous; with a null handler, onConfigured runs on the current
            // thread's looper.
            cameraDevice!!.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // onError may have cleared the device while the session was still configuring.
                    if (cameraDevice == null) {
                        return
                    }
                    cameraCaptureSession = session
                    startRepeatingRequest()
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {

                }
            }, null)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Turns the visual photo setting off and posts ExitVisibleVideoEvent; this method does not
     * close the fragment itself.
     */
    private fun onExitClick(v: View) {
        AppSettings.isVisualPhotoEnabled = false
        EventBus.getDefault().post(ExitVisibleVideoEvent())
    }

    private fun onRevertClick(v: View) {
        // Disabling the button for 300 ms keeps quick taps from stacking several close-and-reopen
        // cycles.
        v.isEnabled = false
        v.postDelayed({ reenableView(v) }, 300)
        // 切换摄像头的逻辑
        switchCamera()
    }

    private fun reenableView(v: View) {
        v.isEnabled = true
    }

    private fun openCamera() {
        val manager = hostActivity().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // false picks index 0 and true picks index 1, in the order CameraManager reports the
            // IDs. A phone with one camera keeps index 0.
            val cameraId = if (isFrontCamera && manager.cameraIdList.size > 1) manager.cameraIdList[1] else manager.cameraIdList[0]
            // 获取摄像头的特性 表示了相机支持的各种功能和属性
            val characteristics = manager.getCameraCharacteristics(cameraId)
            // 表示了相机的流配置映射（stream configuration map）。它描述了相机支持的不同输出流格式和输出尺寸
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            // 输出图片尺寸
            imageDimension = map!!.getOutputSizes(SurfaceTexture::class.java)[0]
            // 检查权限
            if (ContextCompat.checkSelfPermission(hostActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, only the request is sent; imageDimension is already set,
                // but no camera is opened.
                ActivityCompat.requestPermissions(hostActivity(), arrayOf(Manifest.permission.CAMERA), requestCode)
                return
            }
            manager.openCamera(cameraId, stateCallback, null)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    private fun startBackgroundThread() {
        backgroundThread = HandlerThread("startBackgroundThread")
        backgroundThread.start()
        backgroundHandler = Handler(backgroundThread.looper)
    }

    private fun stopBackgroundThread() {
        // quitSafely lets messages that are already due run before the looper exits, and join
        // blocks until the thread ends; an interrupt is only printed.
        backgroundThread.quitSafely()
        try {
            backgroundThread.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    private fun switchCamera() {
        isFrontCamera = !isFrontCamera
        // The old device closes first; openCamera then starts the new open, and onOpened replaces
        // cameraDevice.
        closeCamera()
        openCamera()
    }

    private fun startRepeatingRequest() {
        if (cameraDevice == null) {
            return
        }
        // 是一个整数常量，用于指示相机设备的控制模式，设置为 CONTROL_MODE_AUTO 表示自动控制模式
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
        try {
            // The repeating request keeps sending preview frames to the surface; with a null
            // callback, no per-frame results are received.
            cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Rotates the view around its center; for example, a 1080×1920 view gets the pivot (540, 960).
     * Width and height are read at call time, so before layout the pivot is (0, 0).
     */
    fun setPreviewRotation(rotation: Int) {
        previewView.rotation = rotation.toFloat()
        previewView.pivotX = previewView.width / 2.0f
        previewView.pivotY = previewView.height / 2.0f
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_visible_video
    }

    override fun initView() {
        previewView = findView(R.id.tv_video) as TextureView
        findView(R.id.iv_exit).setOnClickListener { v: View -> this.onExitClick(v) }
        findView(R.id.iv_camera_revert).setOnClickListener { v: View -> this.onRevertClick(v) }
        previewView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                if (ContextCompat.checkSelfPermission(hostActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    ActivityCompat.requestPermissions(hostActivity(), arrayOf(Manifest.permission.CAMERA), requestCode)
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning true lets the TextureView release the SurfaceTexture.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the thread started in init, when the fragment was constructed.
        stopBackgroundThread()
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment becomes visible, once the surface is there; before that,
        // onSurfaceTextureAvailable opens the camera. onStop closes the device.
        if (previewView.isAvailable) openCamera()
    }

    override fun onStop() {
        super.onStop()
        closeCamera()
    }


}
