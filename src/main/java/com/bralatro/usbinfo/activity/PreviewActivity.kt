/*
 * Runs the live preview screen for a USB infrared camera: it draws the camera stream into a
 * rotated TextureView and layers a hot-point marker, compass ruler, clock, logo, FPS counter and
 * toolbar over it, and handles photo capture and video recording. USB replies arrive in
 * onInpacketReceived and are published to EventCenter. observeViewModel reacts to the published
 * config and device info by resizing the container and calling initCameraIfReady. That method
 * needs the config, the device info and a ready SurfaceTexture, so it is also called from the
 * surface callback and does nothing until all three exist. Recording starts in toggleRecord, and
 * the on-screen timer follows RecordStart, RecordEnd and RecordError events from the event bus.
 */
package com.bralatro.usbinfo.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import album.PhotoAlbum
import app.camera.AppSettings
import app.camera.CameraHolder
import app.camera.InfraredVideoFragment
import app.camera.OnValueChangedListener
import app.camera.VisibleVideoFragment
import app.capture.PhotoCapture
import app.capture.PreviewMode
import app.capture.PreviewUtils
import capture.SoundPlayer
import app.capture.ViewRotator
import com.bralatro.camera.CameraNative
import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.modulebase.event.ExitPIPEvent
import com.bralatro.modulebase.event.ExitVisibleVideoEvent
import com.bralatro.modulebase.event.InfraredVideoEvent
import com.bralatro.modulebase.event.UpdateNewestUSBPhotoEvent
import com.bralatro.base.event.BaseEventBus
import com.bralatro.base.event.RecordEndEvent
import com.bralatro.base.event.RecordErrorEvent
import com.bralatro.base.event.RecordStartEvent
import com.bralatro.usb.usb.Inpacket
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.USBMessageType
import com.bralatro.usb.usb.packet.common.GetContrastInpacket
import com.bralatro.usb.usb.packet.common.GetDeviceInitStateInpacket
import com.bralatro.usb.usb.packet.common.GetLightInpacket
import com.bralatro.usb.usb.packet.common.GetUSBConfigInpacket
import com.bralatro.usbinfo.R
import com.bralatro.usbinfo.cursorsetting.CursorFocusView
import com.bralatro.usbinfo.view.CustomRulerView
import com.bralatro.widget.CircleImageView
import cursor.preview.PreviewCursorPanel
import image.PhotoLoader
import record.MPRecord
import event.EventCenter
import state.VideoConfigData
import util.AppContext
import util.AppLogger
import util.DeviceStatus
import util.DisplayRotation
import util.LastPhotoPaths
import common.PermissionHelper
import util.PhotoPathUtils
import util.ScreenUtils
import util.ToastUtils
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.AutoSizeCompat

/**
 * 红外视频预览页
 */
class PreviewActivity : BaseUsbActivity() {

    /**
     * Entry point for other screens; when ensurePermission reports the camera permission missing,
     * the activity is not started.
     */
    companion object PreviewLauncher {
        /** 入口检查（需相机权限） */
        fun launch(mActivity: Activity) {
            if (!PermissionHelper.ensurePermission(mActivity, Manifest.permission.CAMERA)) return
            val intent = Intent(mActivity, PreviewActivity::class.java)
            mActivity.startActivity(intent)
        }
    }

    /**
     * Size used for photo capture and the recorder; previewHeight is recomputed in
     * initCameraIfReady from the video aspect ratio, e.g. 720 * 192 / 256 = 540.
     */
    private var previewHeight: Int = 960
    private var previewWidth: Int = 720
    /**
     * Size of the TextureView surface, set by the surface callbacks and zero until the surface
     * exists; the hot-point mapping scales into this box.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    /**
     * Extent of the hot-point coordinate space; the observer overwrites it with videoHeight and
     * videoWidth swapped, to match the 90-degree rotation of the video view.
     */
    private var hotWidth: Int = 256
    private var hotHeight: Int = 192
    /** 上次记录的热点 X 坐标 */
    private var lastHotX = 0

    /** 上次记录的热点 Y 坐标 */
    private var lastHotY = 0

    /** 当前 UI 适配方向 */
    private var orientation: Int = 0

    /**
     * Assigned in initSensor and used again in onDestroy to unregister the listener.
     */
    private lateinit var sensorManager: SensorManager

    /**
     * Ticker that refreshes the date/time label; cancelled in updateTime, onPause and onDestroy.
     */
    private var timeJob: Job? = null

    private lateinit var dateTimeView: TextView

    private lateinit var recordStateView: LinearLayout

    /**
     * FPS label and handler; the handler only forwards messages whose what is 1 to showFps.
     */
    private lateinit var fpsView: TextView
    private lateinit var fpsHandler: ActivityHandler
    /**
     * frameCount and lastFpsTime form a one-second counting window for countFrame; revert is
     * latched true at rotation 180 and false at 0, and stays unchanged through 90 and 270.
     */
    private var frameCount = 0
    private var lastFpsTime = 0L
    private var revert = false
    /**
     * Seconds counted by the record timer; toggleRecord reads it to refuse a stop within the first
     * second.
     */
    private var recordSeconds = 0

    private var recordJob: Job? = null
    /**
     * Recording cap in seconds, 30 * 60 = 1800; the timer stops recording when the count reaches
     * it.
     */
    private var recordLimit = 30 * 60
    /** 上一帧录制数据回调时间戳 */
    private var lastFrameTime = 0L

    /**
     * Thumbnail of the newest photo; tapping it opens the album.
     */
    private lateinit var lastPhotoView: CircleImageView

    private lateinit var takePhotoView: ImageView

    private lateinit var videoRecordView: ImageView
    private lateinit var mainLayout: RelativeLayout
    private lateinit var videoViewContainer: FrameLayout
    /**
     * Created in initVideoView; every later access is guarded by a null check.
     */
    private var usbVideoView: USBVideoView? = null

    private lateinit var cursorFocusBottomSheet: PreviewCursorPanel
    private var visibleVideoFragment: VisibleVideoFragment? = null
    private var infraredVideoFragment: InfraredVideoFragment? = null

    /**
     * Last config that was applied, kept so that identical config emissions are ignored.
     */
    private var videoConfigData: VideoConfigData? = null
    private var mpRecord: MPRecord? = null
    private lateinit var recordTimeView: TextView
    private lateinit var scaleTextView: TextView
    private var scale: Float = 1.0f
    /**
     * Set true when toggleRecord starts a recorder and false on stop or on RecordErrorEvent; the
     * back and settings buttons read it to refuse navigation.
     */
    @Volatile
    private var recording: Boolean = false
    @Volatile
    private var showVisibleVideo: Boolean = false
    /**
     * PIP surface handed over by InfraredVideoEvent; initCameraIfReady reapplies it after starting
     * the preview.
     */
    private var pipTexture: SurfaceTexture? = null
    private lateinit var logoView: ImageView
    private lateinit var scaleScrollViewParent: FrameLayout
    private lateinit var scaleRuler: CustomRulerView
    private lateinit var sensorListener: SensorEventListener
    private lateinit var orientationListener: DisplayRotation
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private lateinit var hotView: ImageView
    /**
     * Mirrors AppSettings.isVideoHotEnabled; while false, updateHotPoint and applyScale leave the
     * marker alone.
     */
    private var hotEnabled: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_preview

    override val statusBarColor: Int get() = R.color.black

    /**
     * The order matters: cameraNative is assigned before the video view and its listeners are set
     * up, and the LiveData observers are registered last, because their callbacks use both.
     */
    override fun initViews() {
        // Shows a progress dialog and hides the video area until showVideoContainer runs after the
        // preview starts.
        hideVideoContainer()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        cursorFocusBottomSheet = PreviewCursorPanel(this, findViewById<CursorFocusView>(R.id.crosshairView))
        mainLayout = findViewById(R.id.rl_main)
        videoViewContainer = findViewById(R.id.fl_video_view)
        lastPhotoView = findViewById(R.id.civ_last_photo)
        takePhotoView = findViewById(R.id.iv_take_photo)
        videoRecordView = findViewById(R.id.iv_video_record)
        recordTimeView = findViewById(R.id.tv_record_time)
        orientationListener = DisplayRotation(mActivity)
        hotView = findViewById(R.id.iv_hot)
        // Restores the saved hot-marker choice into the toolbar selection and the marker
        // visibility.
        hotEnabled = AppSettings.isVideoHotEnabled
        findViewById<View>(R.id.iv_setting_hot).isSelected = hotEnabled
        findViewById<View>(R.id.tv_setting_hot).isSelected = hotEnabled
        hotView.visibility = if (hotEnabled) View.VISIBLE else View.INVISIBLE
        scaleScrollViewParent = findViewById(R.id.horizontalScale_parent)
        scaleRuler = findViewById(R.id.horizontalScale)
        logoView = findViewById(R.id.iv_logo)
        initSensor()
        dateTimeView = findViewById(R.id.tv_date_time)
        scaleTextView = findViewById(R.id.tv_scale_value)
        PreviewUtils.setRootView(findViewById(R.id.ll_control))
        recordStateView = findViewById(R.id.ll_record_view)
        // Must be set before setupVideoView, whose surface callback can reach initCameraIfReady,
        // which uses cameraNative.
        cameraNative = CameraHolder.getOrCreateCamera()
        initVideoView()
        setupVideoView()
        observeViewModel()
    }

    /** 预览画面就绪前隐藏视频区域 */
    private fun hideVideoContainer() {
        showProgressDialog()
        val container = findViewById<View>(R.id.fl_video_container)
        if (container.alpha == 1.0f) {
            container.alpha = 0.0f
        }
    }

    /** 预览画面就绪后显示视频区域 */
    internal fun showVideoContainer() {
        // Dismisses the dialog only when the container actually goes from hidden to shown, so
        // repeated calls have no further effect.
        val container = findViewById<View>(R.id.fl_video_container)
        if (container.alpha != 1.0f) {
            container.alpha = 1.0f
            dismissProgressDialog()
        }
    }

    /**
     * Asks the device for its video config only when the app is not yet marked as USB-configured.
     */
    override fun initUsb() {
        if (!AppContext.usbConfigured) {
            sendData(SendPacketUtil.getUSBConfig())
        }
    }

    /**
     * Dispatches device replies by message type. An INIT state of 0 makes the code poll the init
     * state again after 100 ms; any other state moves on to requesting the config. CONFIG,
     * CONTRAST and LIGHT values are published to EventCenter, where observers and panels pick them
     * up.
     */
    override fun onInpacketReceived(mInpacket: Inpacket) {
        when (mInpacket.msgType) {
            USBMessageType.INIT -> {
                val mInitInpacket = GetDeviceInitStateInpacket(mInpacket.content)
                AppLogger.e("机芯初始化状态" + mInitInpacket.state)
                if (mInitInpacket.state == 0) {
                    // The retry waits on an IO coroutine, so the 100 ms pause does not block the
                    // packet callback.
                    lifecycleScope.launch(Dispatchers.IO) {
                        delay(100L)
                        sendData(SendPacketUtil.getInitState())
                    }
                } else {
                    sendData(SendPacketUtil.getUSBConfig())
                }
            }
            USBMessageType.CONFIG -> {
                val mVideoConfigInpacket = GetUSBConfigInpacket(mInpacket.content)
                EventCenter.setVideoConfig(
                    VideoConfigData(
                        mVideoConfigInpacket.frameWidth,
                        mVideoConfigInpacket.frameHeight,
                        mVideoConfigInpacket.videoWidth,
                        mVideoConfigInpacket.videoHeight
                    )
                )
                AppLogger.e("MarkHollis video mLightInpacket 3: $mVideoConfigInpacket")
            }
            USBMessageType.CONTRAST -> {
                val mConstraInpacket = GetContrastInpacket(mInpacket.content)
                EventCenter.setContrastValue(mConstraInpacket.contrastValue)
                AppLogger.e("MarkHollis mConstraInpacket 1: " + mConstraInpacket.contrastValue)
            }
            USBMessageType.LIGHT -> {
                val mLightInpacket = GetLightInpacket(mInpacket.content)
                EventCenter.setLightValue(mLightInpacket.lightValue)
                AppLogger.e("MarkHollis mLightInpacket 2: " + mLightInpacket.lightValue)
            }
            USBMessageType.FFC -> {
                ToastUtils.show(R.string.mc_mobile_common_bec_operate_success)
            }
            else -> {
            }
        }
    }

    /**
     * Replaces any earlier video view with a fresh one and puts the hot marker back on top of it.
     */
    private fun initVideoView() {
        val parent = videoViewContainer
        if (parent.childCount > 0) {
            parent.removeAllViews()
        }
        adjustVideoViewSize()
        // With unit u, the view is 4u/3 wide and u tall and rotates 90 degrees about its centre.
        // The offsets place that centre at (u/2, 2u/3), so the rotated picture fills exactly a
        // u-wide, 4u/3-tall box starting at the container origin.
        val child = USBVideoView(this).apply {
            this.rotation = 90f
            layoutParams = FrameLayout.LayoutParams(
                (ScreenUtils.unit(mActivity) * 4 / 3f).toInt(),
                ScreenUtils.unit(mActivity)
            )
            x = -ScreenUtils.unit(mActivity) / 6f
            y = ScreenUtils.unit(mActivity) / 6f
        }
        usbVideoView = child
        videoViewContainer.addView(child)
        // Removing and re-adding the marker makes it the last child, so it draws above the video.
        videoViewContainer.removeView(hotView)
        videoViewContainer.addView(hotView)
    }

    /**
     * Config emissions with videoWidth 0 are skipped, which also keeps adjustVideoViewSize from
     * dividing by zero. A config that matches the stored one on all four fields does nothing; a
     * changed one resizes the container, tries to start the camera and reapplies the overlay
     * settings. A detach signal closes the screen.
     */
    private fun observeViewModel() {
        EventCenter.videoConfigLive().observe(this) { data ->
            data.apply {
                // Hot-point dimensions update on every emission, even ones that are later skipped
                // as unchanged.
                hotWidth = videoHeight
                hotHeight = videoWidth
                if (videoWidth != 0) {
                    val current = videoConfigData
                    val changed = !(current != null && current.videoWidth == videoWidth && current.videoHeight == videoHeight &&
                            current.frameWidth == frameWidth && current.frameHeight == frameHeight)
                    if (changed) {
                        videoConfigData = data
                        adjustVideoViewSize()
                        initCameraIfReady()
                        lifecycleScope.launch(Dispatchers.Main) {
                            applyVideoSettings()
                        }
                    }
                }
            }
        }
        EventCenter.deviceInfoLive().observe(this) { initCameraIfReady() }
        EventCenter.deviceAttachedLive().observe(this) { attached ->
            if (attached == false) {
                ToastUtils.show(R.string.mc_device_detached)
                mActivity.finish()
            }
        }
    }

    /**
     * Cancels the tick coroutine and resets the count; refreshRecordState then hides the recording
     * badge once the recorder reports it is no longer recording.
     */
    private fun stopRecordTimer() {
        recordJob?.cancel()
        recordJob = null
        recordSeconds = 0
        refreshRecordState()
    }

    /**
     * Started by RecordStartEvent. Each pass shows the current count, waits, then adds one second.
     * The next wait is 1000 - elapsed % 1000, with elapsed measured from the start, so ticks stay
     * on whole-second marks: if the first pass ends at 1030 ms, the next wait is 970 ms. Reaching
     * recordLimit stops the recorder; the next pass sees the recorder idle, sets the count to
     * recordLimit + 1 and leaves the loop. The same exit runs when recording ends some other way.
     */
    private fun startRecordTimer() {
        recordJob?.cancel()
        recordJob = null
        recordSeconds = 0
            recordJob = lifecycleScope.launch(Dispatchers.Default) {
                var delayMs = 1L * 1000 // 第一次延迟 1秒
                val startTime = SystemClock.uptimeMillis()
                while (recordSeconds <= recordLimit) {
                    if (!mpRecord!!.isRecording()) {
                        recordSeconds = recordLimit + 1
                        withContext(Dispatchers.Main) { updateRecordTimeText() }
                        break
                    }
                    withContext(Dispatchers.Main) { updateRecordTimeText() }
                    delay(delayMs)

                    val elapsed = SystemClock.uptimeMillis() - startTime
                    recordSeconds += 1
                    if (recordSeconds == recordLimit) {
                        stopRecordingIfActive()
                    }

                    delayMs = 1 * 1000 - elapsed % (1 * 1000) // 动态补偿
                    Log.e("录像倒计时：nextDelay：", "$delayMs")
                }
            }


    }

    /**
     * Hours are fixed at 0, so minutes are not wrapped at 60; 75 seconds shows as 00:01:15 and
     * 1800 as 00:30:00.
     */
    internal fun updateRecordTimeText() {
        val minutes = recordSeconds / 60
        val seconds = recordSeconds % 60
        val hours = 0
        recordTimeView.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        refreshRecordState()
    }

    /**
     * Does nothing before the first recorder is created; the badge update is posted to the UI
     * thread so the method can be called from any thread.
     */
    private fun refreshRecordState() {
        if(mpRecord==null) return
        mActivity.runOnUiThread {
        if (mpRecord!!.isRecording()) {
            recordStateView.setVisibility(View.VISIBLE)
        } else {
            recordStateView.setVisibility(View.INVISIBLE)
        }
        }
    }

    /**
     * The container takes the full unit width, and its height follows the video aspect ratio; e.g.
     * width 1080 with video 256x192 gives 1080 * 192 / 256 = 810.
     */
    private fun adjustVideoViewSize() {
        if (videoConfigData == null) return
        val params = videoViewContainer.layoutParams
        val width = ScreenUtils.unit(mActivity)
        params.width = width
        params.height = (width.toFloat() * videoConfigData!!.videoHeight / videoConfigData!!.videoWidth).toInt()
        videoViewContainer.layoutParams = params
    }

    /**
     * 将控件旋转到指定角度
     */
    private fun applyRotationToView(view: View, rotation: Int) {
        ViewRotator.animateRotation(view, rotation)
    }

    /**
     * 更新热点标记坐标
     */
    internal fun updateHotPoint(x: Int, y: Int) {
        // Maps a hot point from frame coordinates to overlay pixels, zooming about the view
        // centre. E.g. viewWidth 1000, scale 2, xPos 0.5 gives 2 * 500 - 1000 * 1 / 2 = 500, so
        // the centre stays fixed. Because the video is rotated, the vertical offset drives the
        // marker's x (measured back from viewHeight) and the horizontal position drives its y.
        // Half of the marker's size is subtracted to centre it.
        if (hotEnabled) {
            AppLogger.d("热点坐标", "x=$x,y=$y")
            // The position is recomputed only when the point moves, but the last point is always
            // stored, so applyScale can reposition the marker later.
            if ((x != lastHotX) || (y != lastHotY)) {
                val xPos = x.toFloat() / this.hotWidth
                val yPos = y.toFloat() / this.hotHeight
                val offset = scale * (yPos * this.viewHeight).toInt() - this.viewHeight * (scale - 1) / 2.0
                AppLogger.d("热点坐标变化", "")
                val position = scale * (xPos * this.viewWidth).toInt() - this.viewWidth * (scale - 1) / 2.0
                // Moving the marker is posted to the main thread, so the method can be called from
                // a non-UI frame callback.
                lifecycleScope.launch(Dispatchers.Main) {
                    hotView.x = this@PreviewActivity.viewHeight.toFloat() - offset.toFloat() - (hotView.height.toFloat() / 2)
                    hotView.y = position.toFloat() - (hotView.width.toFloat() / 2)
                }
            }
            lastHotX = x
            lastHotY = y
        }
    }

    /**
     * 应用缩放（同步修正热点叠加层位置）
     */
    private fun applyScale(scale: Float) {
        // Stores the raw zoom value and moves the marker with the same mapping as updateHotPoint,
        // using the last stored hot point, so the marker follows the zoom without waiting for a
        // new point.
        this.scale = scale
        if (hotEnabled) {
            val xPos = (scale * (lastHotX.toFloat() / hotWidth * viewWidth).toInt()) - (viewWidth.toFloat() * (scale - 1) / 2.0)
            val offset = (scale * (lastHotY.toFloat() / hotHeight * viewHeight).toInt()) - (viewHeight * (scale - 1) / 2.0)
            val newX = viewHeight.toFloat() - offset.toFloat()
            hotView.x = newX - (hotView.height.toFloat() / 2)
            hotView.y = xPos.toFloat() - (hotView.width.toFloat() / 2)

        }
    }

    /**
     * 初始化相机并开始预览，设置帧回调
     */
    private fun initCameraIfReady() {
        // Returns silently until there is a config with a nonzero frameWidth, device info with a
        // device, and an available SurfaceTexture. That is why it is called from the config
        // observer, the device-info observer and onSurfaceTextureAvailable.
        val config = EventCenter.videoConfigLive().value
        val info = EventCenter.deviceInfoLive().value
        if (config == null || info == null || config.frameWidth == 0 || info.device == null) {
            return
        }
        if (usbVideoView == null || usbVideoView!!.getSurfaceTexture() == null) {
            return
        }
        // Camera setup runs on IO. The native camera is initialised and opened only when the app
        // is not marked USB-configured; after that, colour, frame callback, preview texture and
        // preview start are applied on every successful call.
        lifecycleScope.launch(Dispatchers.IO) {
            previewHeight = ((previewWidth * config.videoHeight).toFloat() / config.videoWidth).toInt()
            if (!AppContext.usbConfigured) {
                cameraNative.initVideo(config.frameHeight, config.frameWidth, config.videoHeight, config.videoWidth)
                cameraNative.open(info.device, info.fd)
            }
            PreviewUtils.applyColorToCamera(cameraNative)
            cameraNative.setFrameCallback(PreviewFrameCallback(this@PreviewActivity), CameraNative.PIXEL_FORMAT_YUV)
            cameraNative.setPreviewTexture(usbVideoView?.getSurfaceTexture())
            cameraNative.startPreview()
            // A PIP surface that arrived before the preview started is attached here.
            if (AppSettings.isPipEnabled && pipTexture != null) {
                cameraNative.setPIPTexture(pipTexture)
            }
            // UI work switches back to main: the container is revealed, which also dismisses the
            // progress dialog, and the super-min flag is pushed to the camera.
            withContext(Dispatchers.Main) {
                showVideoContainer()
                refreshSuperMin()
            }
            PreviewUtils.applyImgMode(mActivity)
        }
    }

    /**
     * 初始化传感器 - 指南针数据采集
     */
    private fun initSensor() {
        // Listens to the deprecated orientation sensor; values[0] is the azimuth in degrees and
        // drives the compass ruler. The listener is removed in onDestroy.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                if (event.sensor.type == Sensor.TYPE_ORIENTATION) {
                    val degree = event.values[0]
                    scaleRuler.setMiddleDegreeWithAnimation(degree)
                }
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
        }
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL)
    }

    /**
     * 更新红外视频小窗口 - Fragment 控制显示
     */
    private fun updateInfraredView() {
        // Visibility acts as the guard, so enabling an already shown PIP, or disabling an already
        // hidden one, does not touch the fragment. Disabling still stops native PIP and drops the
        // surface first.
        val enabled = AppSettings.isPipEnabled
        if (enabled) {
            if (findViewById<View>(R.id.fl_infrared_video).visibility == View.VISIBLE) {
                return
            }
            findViewById<View>(R.id.fl_infrared_video).visibility = View.VISIBLE
            infraredVideoFragment = InfraredVideoFragment()
            supportFragmentManager.beginTransaction().replace(R.id.fl_infrared_video, infraredVideoFragment!!).commitNowAllowingStateLoss()
        } else {
            cameraNative.stopPIP()
            pipTexture = null
            if (findViewById<View>(R.id.fl_infrared_video).visibility == View.GONE) {
                return
            }
            hideInfraredView()
        }
    }

    /**
     * 更新最后一张照片 - 加载最新照片路径换图
     */
    private fun updateLastPhoto() {
        // Loads the newest stored photo path into the round thumbnail.
        val path = LastPhotoPaths.latest()
        PhotoLoader.load(mActivity, path, lastPhotoView)
    }

    /**
     * 启动录制帧捕获 - 每帧数据写入编码器
     */
    private fun loadRecord() {
        // Capture setup runs on IO at the preview size; each frame delivered through the
        // PhotoCapture callback is written to the current recorder.
        lifecycleScope.launch(Dispatchers.IO) {
            PhotoCapture.setup(previewWidth, previewHeight)
            PhotoCapture.capture(findViewById(R.id.fl_main), mActivity, mpRecord!!, previewWidth, previewHeight)
        }

        // Stamped before the first frame arrives, so lastFrameTime never keeps a value from an
        // earlier session.
        lastFrameTime = System.currentTimeMillis()
        PhotoCapture.setFrameCallback(object : PhotoCapture.FrameCallback {
            override fun onFrame(byteArray: ByteArray) {
                lastFrameTime = System.currentTimeMillis()
                mpRecord!!.writeFrame(byteArray)
            }
        })
    }

    /**
     * 拍照：播放快门声并截取预览区域
     */
    internal fun takeHighScreenshot() {
        // Plays the shutter sound, then captures the video container at the preview size.
        SoundPlayer.getInstance().play(mActivity, R.raw.capture)
        PhotoCapture.takePhoto(findViewById(R.id.fl_video_container), mActivity, lifecycleScope, previewWidth, previewHeight)
    }

    /**
     * 切换录制状态
     */
    internal fun toggleRecord() {
        // Does nothing while the device is busy. Without microphone permission it shows a
        // rationale or requests the permission, then returns, so the user must tap again after
        // granting it.
        if (DeviceStatus.isBusy()) return
        if (!PermissionHelper.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
            if (PermissionHelper.shouldShowRationale(mActivity, Manifest.permission.RECORD_AUDIO)) {
                PermissionHelper.showRationale(mActivity, R.string.mc_common_permission_microphone)
            } else {
                PermissionHelper.ensurePermission(mActivity, Manifest.permission.RECORD_AUDIO)
            }
            return
        }
        // 录制中点击 -> 停录制
        if (mpRecord != null && mpRecord!!.isRecording()) {
            // 最小录制时长 1 秒保护
            if (recordSeconds < 1) return
            // Only the recorder is stopped here; the timer stops when RecordEndEvent arrives.
            recording = false
            mpRecord!!.stop()
            return
        }
        // 创建编码器并启动编码流程
        mpRecord = MPRecord(mActivity)
        mpRecord!!.setSize(previewWidth, previewHeight)
        recording = true
        loadRecord()

        val path = PhotoPathUtils.getRecordCacheFilePath()
        mpRecord!!.start(path)
    }

    /**
     * 隐藏红外视频 Fragment
     */
    private fun hideInfraredView() {
        // Hides the container and removes the infrared fragment if one was created.
        findViewById<View>(R.id.fl_infrared_video).visibility = View.GONE
        if (infraredVideoFragment != null) {
            supportFragmentManager.beginTransaction().remove(infraredVideoFragment!!).commitNowAllowingStateLoss()
        }
    }

    /**
     * 隐藏可见光视频 Fragment
     */
    private fun hideVisibleVideoView() {
        // Hides the container and removes the visible-light fragment if one was created.
        findViewById<View>(R.id.fl_visible_video).visibility = View.GONE
        if (visibleVideoFragment != null) {
            supportFragmentManager.beginTransaction().remove(visibleVideoFragment!!).commitNowAllowingStateLoss()
        }
    }

    /**
     * 更新可见光视频小窗口
     */
    private fun updateVisibleVideoView() {
        // Like updateInfraredView, the container's visibility decides whether the fragment is
        // added or removed, so repeated calls are no-ops.
        if (AppSettings.isVisualPhotoEnabled) {
            if (findViewById<View>(R.id.fl_visible_video).visibility == View.VISIBLE) return
            findViewById<View>(R.id.fl_visible_video).visibility = View.VISIBLE
            visibleVideoFragment = VisibleVideoFragment()
            supportFragmentManager.beginTransaction().replace(R.id.fl_visible_video, visibleVideoFragment!!).commitNowAllowingStateLoss()
        } else {
            if (findViewById<View>(R.id.fl_visible_video).visibility == View.GONE) return
            hideVisibleVideoView()
        }
    }

    /**
     * Called by DisplayRotation with 0, 90, 180 or 270. A repeated value is ignored. Before layout
     * (container height 0), orientation is left unchanged so a later call retries. Rotations 0 and
     * 180 also lock the activity's portrait orientation and rotate the video container; 90 and 270
     * only rotate the controls, with the two values swapped.
     */
    fun applyOrientation(rotation: Int) {
        if (orientation != rotation) {
            if (videoViewContainer.height == 0) return
            orientation = rotation
            when (rotation) {
                180 -> mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                0 -> mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            applyRotationToFragments(rotation)
            var specialRotation = when (rotation) {
                180 -> {
                    videoViewContainer.rotation = rotation.toFloat()
                    rotation
                }
                270 -> 90
                90 -> 270
                0 -> {
                    videoViewContainer.rotation = rotation.toFloat()
                    0
                }
                else -> rotation
            }
            when (rotation) {
                0 -> revert = false
                180 -> revert = true
            }
            // 倒置时沿用原始角度，180 记为 360
            var finalRotation = if (revert) rotation else specialRotation
            if (revert && finalRotation == 180) finalRotation = 360

            applyRotationToView(lastPhotoView, finalRotation)
            applyRotationToView(takePhotoView, finalRotation)
            applyRotationToView(videoRecordView, finalRotation)
            applyRotationToView(findViewById(R.id.ll_right), finalRotation)
            cursorFocusBottomSheet.updateRotation(finalRotation)
            cursorFocusBottomSheet.cursorView.revert = revert
            applyRotationToView(findViewById(R.id.ll_left), finalRotation)
            applyRotationToView(findViewById(R.id.ll_ffc), finalRotation)
            applyRotationToView(findViewById(R.id.ll_weicai), finalRotation)
            applyRotationToView(findViewById(R.id.ll_forest), finalRotation)
            applyRotationToView(findViewById(R.id.ll_setting_hot), finalRotation)
            applyRotationToView(findViewById(R.id.ll_cross_cursor), finalRotation)
            applyRotationToView(findViewById(R.id.ll_photo_revert), finalRotation)
            applyRotationToView(findViewById(R.id.ll_super_min), finalRotation)
            applyRotationToView(findViewById(R.id.ll_contrast), finalRotation)
            applyRotationToView(findViewById(R.id.ll_light), finalRotation)
            applyRotationToView(findViewById(R.id.crosshairView), finalRotation)

            // Panel, ruler, logo, clock, zoom text and recording badge are rotated by PreviewUtils
            // helpers with the same final angle.
            PreviewUtils.applyPanelRotation(finalRotation)
            PreviewUtils.adjustScaleScrollViewRotation(scaleScrollViewParent, finalRotation)
            PreviewUtils.adjustLogoRotation(logoView, finalRotation)
            PreviewUtils.adjustDateTimeRotation(dateTimeView, finalRotation)
            PreviewUtils.adjustScaleTextRotation(scaleTextView, finalRotation)
            PreviewUtils.adjustRecordViewRotation(recordStateView, finalRotation)
        }
    }

    /**
     * Only portrait angles are forwarded to the floating video fragments.
     */
    private fun applyRotationToFragments(rotation: Int) {
        if (rotation == 0 || rotation == 180) {
            if (visibleVideoFragment != null) {
                visibleVideoFragment!!.setPreviewRotation(rotation)
            }
            if (infraredVideoFragment != null) {
                infraredVideoFragment!!.applyVideoRotation(rotation)
            }
        }
    }

    /**
     * Wires up the surface callbacks, the zoom listener, the toolbar buttons and the rotation and
     * colour callbacks.
     */
    private fun setupVideoView() {
            fpsView = findViewById(R.id.tv_fps)
            fpsHandler = ActivityHandler(this)
        if (usbVideoView != null) {
            usbVideoView!!.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
                // Records the surface size for the hot-point mapping and retries the camera start,
                // which needs this texture.
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    viewWidth = width
                    viewHeight = height
                    initCameraIfReady()
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                    viewWidth = width
                    viewHeight = height
                }

                // The texture is released here, and returning false tells TextureView that the app
                // handles the release.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    surface.release()
                    return false
                }

                // Each rendered frame is counted for the FPS label.
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                    countFrame()
                }
            })

        }
        if (usbVideoView != null) {
            usbVideoView!!.setScaleChange(object : OnValueChangedListener {
                override fun onValueChanged(value: Float) {
                    // The displayed zoom is the square of the raw value, capped at 8: value 2
                    // shows "4.0", value 3 shows "8.0". The hot overlay gets the raw value.
                    val scale = Math.min(8f, value * value)
                    val df = DecimalFormat("#.0")
                    scaleTextView.text = df.format(scale)
                    applyScale(value)
                }
            })
        }
        // Leaving the screen is refused while recording.
        findViewById<View>(R.id.ll_left).setOnClickListener {
            if (recording) {
                ToastUtils.show(R.string.mc_please_end_recording)
                return@setOnClickListener
            }
            onBackPressed()
        }
        // Controls are hidden even when the navigation is then refused because of recording.
        findViewById<View>(R.id.ll_right).setOnClickListener {
            hideControls()
            cursorFocusBottomSheet.hide()
            if (recording) {
                ToastUtils.show(R.string.mc_please_end_recording)
                return@setOnClickListener
            }
            startActivity(Intent(mActivity, USBSettingActivity::class.java))
        }
        orientationListener.setRotationCallback { rotation -> applyOrientation(rotation) }
        orientationListener.enable()

        PreviewUtils.setHideCallback { updateToolbarItemSelectedStatus(null) }
        // The marker turns green in the two named palette modes and red in every other mode.
        PreviewUtils.setColorCallback { mode ->
            if (mode == PreviewMode.TIE_HONG || mode == PreviewMode.BAO_JING) {
                hotView.setColorFilter(Color.GREEN)
            } else {
                hotView.setColorFilter(Color.RED)
            }
        }
        findViewById<View>(R.id.ll_ffc).setOnClickListener {
            hideControls()
            // A new FFC request is not sent while one is still running; the device reply triggers
            // a toast.
            if (DeviceStatus.isFfcRunning()) return@setOnClickListener
            sendData(SendPacketUtil.setFFC())
        }
        findViewById<View>(R.id.ll_weicai).setOnClickListener { v ->
            updateToolbarItemSelectedStatus(v)
            PreviewUtils.onWeicaiClicked(mActivity)
        }
        findViewById<View>(R.id.ll_forest).setOnClickListener { v ->
            updateToolbarItemSelectedStatus(v)
            PreviewUtils.onImgModeClicked(mActivity)
        }
        // Flips the hot marker, saves the choice and mirrors it into the toolbar selection.
        findViewById<View>(R.id.ll_setting_hot).setOnClickListener {
            hideControls()
            AppSettings.isVideoHotEnabled = !hotEnabled
            findViewById<View>(R.id.iv_setting_hot).isSelected = !hotEnabled
            findViewById<View>(R.id.tv_setting_hot).isSelected = !hotEnabled
            hotEnabled = !hotEnabled
            hotView.visibility = if (hotEnabled) View.VISIBLE else View.INVISIBLE
        }
        findViewById<View>(R.id.ll_cross_cursor).setOnClickListener {
            hideControls()
            cursorFocusBottomSheet.show(mainLayout)
        }
        findViewById<View>(R.id.ll_photo_revert).setOnClickListener { v ->
            updateToolbarItemSelectedStatus(v)
            PreviewUtils.onRotateClicked(this)
        }
        // Toggles the shared super-min flag, then refreshSuperMin pushes it to the camera.
        findViewById<View>(R.id.ll_super_min).setOnClickListener {
            hideControls()
            AppContext.superMinEnabled = !AppContext.superMinEnabled
            refreshSuperMin()
        }
        findViewById<View>(R.id.ll_contrast).setOnClickListener { v ->
            sendData(SendPacketUtil.getContrast())
            updateToolbarItemSelectedStatus(v)
            PreviewUtils.onContrastClicked(mActivity)
        }
        findViewById<View>(R.id.ll_light).setOnClickListener { v ->
            updateToolbarItemSelectedStatus(v)
            PreviewUtils.onLightClicked(mActivity)
        }
        findViewById<View>(R.id.iv_take_photo).setOnClickListener { v ->
            hideControls()
            // The button stays disabled until the capture call returns, which blocks double taps.
            v.isEnabled = false
            lifecycleScope.launch(Dispatchers.Main) {
                takeHighScreenshot()
                v.isEnabled = true
            }
        }
        findViewById<View>(R.id.iv_video_record).setOnClickListener { v ->
            hideControls()
            v.isEnabled = false
            lifecycleScope.launch(Dispatchers.Main) {
                toggleRecord()
                v.isEnabled = true
            }
        }
        lastPhotoView.setOnClickListener {
            hideControls()
            PhotoAlbum.open()
        }
    }

    /** 帧率统计 */
    private fun countFrame() {
        // The first call only sets the baseline time. Once a second or more has passed, fps =
        // frames / seconds and the window resets; e.g. 45 frames over 1500 ms gives 30.
        frameCount++
            val now = System.currentTimeMillis()
            if (lastFpsTime == 0L) {
                lastFpsTime = now
            } else {
                val delta = now - lastFpsTime
                if (delta >= 1000L) {
                    val fps = (frameCount.toDouble() / (delta.toDouble() / 1000.0)).toInt()
                    showFps(fps)
                    frameCount = 0
                    lastFpsTime = now
                }
            }
    }

    private fun showFps(fps: Int) {
        // Frame callbacks may arrive off the UI thread, so the label is set through runOnUiThread.
        runOnUiThread {
            fpsView.text = "FPS:$fps"
        }
    }

    /**
     * Holds the activity through a weak reference, so queued messages do not keep a destroyed
     * screen alive.
     */
    private class ActivityHandler(activity: PreviewActivity) : Handler(Looper.getMainLooper()) {
        private val activityRef: WeakReference<PreviewActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                val activity = activityRef.get()
                activity?.showFps(msg.arg1)
            }
        }
    }

    internal fun refreshSuperMin() {
        // Syncs the toolbar selection with AppContext.superMinEnabled and applies it to the native
        // camera, so cameraNative must already be assigned.
        val enabled = AppContext.superMinEnabled
        findViewById<View>(R.id.iv_super_min).isSelected = enabled
        findViewById<View>(R.id.tv_super_min).isSelected = enabled
        cameraNative.setResize(enabled)
    }

    /** 日期时间显示控制 - 带定时刷新逻辑 */
    fun updateTime() {
        // Any running ticker is cancelled first, so repeated calls leave at most one ticker. When
        // "time_no_dot" is on, the label refreshes every second on the main thread; onResume
        // restarts it through applyVideoSettings after onPause cancels it.
        timeJob?.cancel()

        if (AppSettings.isSettingEnabled("time_no_dot")) {
            dateTimeView.visibility = View.VISIBLE
            timeJob = GlobalScope.launch(Dispatchers.Main) {
                while (isActive) {
                    dateTimeView.text = dateFormat.format(Date())
                    delay(1000)
                }
            }
        } else {
            dateTimeView.visibility = View.GONE
        }
    }

    /** 暴露 native 相机实例 */
    lateinit var cameraNative: CameraNative

    /** 隐藏所有控制面板 */
    fun hideControls() {
        // Closes the control panel and clears every toolbar selection.
        findViewById<View>(R.id.ll_control).visibility = View.GONE
        updateToolbarItemSelectedStatus(null)
    }

    override fun getResources(): Resources {
        // Density is adapted only on the main thread; other threads get the resources unchanged.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        }
        return super.getResources()
    }

    /**
     * Reports the UI flag, not the recorder's own state.
     */
    fun isRecording(): Boolean = recording


    /**
     * Back is refused while recording, just like the back button.
     */
    override fun onBackPressed() {
        if (recording) {
            ToastUtils.show(R.string.mc_please_end_recording)
            return
        }
        super.onBackPressed()
    }

    /**
     * Undoes initViews and setupVideoView: keep-screen-on flag, rotation and sensor listeners,
     * PreviewUtils state, the surface texture, the video view, the cursor panel and the clock
     * ticker.
     */
    override fun onDestroy() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        orientationListener.disable()

        PreviewUtils.reset()
        sensorManager.unregisterListener(sensorListener)
        if (usbVideoView != null && usbVideoView!!.getSurfaceTexture() != null) {
            usbVideoView!!.getSurfaceTexture()!!.release()
        }
        videoViewContainer.removeView(usbVideoView)

        cursorFocusBottomSheet.destroy()
        timeJob?.cancel()
        super.onDestroy()
    }

    /**
     * Event-bus dispatch: record events drive the timer and refresh the thumbnail, and PIP events
     * attach or drop the native PIP surface.
     */
    override fun onMessageEvent(event: BaseEventBus) {
        super.onMessageEvent(event)
        when (event) {
            is ExitVisibleVideoEvent -> hideVisibleVideoView()
            is ExitPIPEvent -> {
                cameraNative.stopPIP()
                pipTexture = null
                hideInfraredView()
            }
            is UpdateNewestUSBPhotoEvent -> updateLastPhoto()
            is RecordStartEvent -> startRecordTimer()
            is RecordEndEvent -> {
                ToastUtils.show(R.string.mc_record_finish)
                stopRecordTimer()
                updateLastPhoto()
            }
            is RecordErrorEvent -> {
                recording = false
                stopRecordTimer()
                updateLastPhoto()
            }
            is InfraredVideoEvent -> {
                // The surface is stored so that initCameraIfReady can reattach it after a later
                // preview start.
                pipTexture = event.view
                cameraNative.setPIPTexture(event.view)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        // The clock ticker would otherwise keep running while the screen is paused.
        timeJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Does nothing until a config has been stored; after that it restores the overlays and the
        // clock each time the screen resumes.
        applyVideoSettings()
        updateLastPhoto()
    }

    override fun onStop() {
        super.onStop()
        // Recording is stopped whenever the screen is no longer visible.
        stopRecordingIfActive()
    }

    /**
     * Stops only a recorder that is still running, and also releases PhotoCapture.
     */
    private fun stopRecordingIfActive() {
        if (mpRecord != null && mpRecord!!.isRecording()) {
            recording = false
            mpRecord!!.stop()
            PhotoCapture.release()
        }
    }

    /**
     * Applies the saved overlay choices: visible and infrared windows, compass ruler, logo, clock
     * and cursor panel. It returns early without a config whose videoHeight is positive.
     */
    internal fun applyVideoSettings() {
        val config = videoConfigData
        if (config != null && config.videoHeight > 0) {
            scaleTextView.visibility = View.VISIBLE
            showVisibleVideo = AppSettings.isPipEnabled
            updateVisibleVideoView()
            val isCompassShow = AppSettings.isSettingEnabled("compass")
            Log.e("USBPreviewActivity", "指南针的设置值isCompassShow是： $isCompassShow")
            if (isCompassShow) {
                scaleScrollViewParent.visibility = View.VISIBLE
            } else {
                scaleScrollViewParent.visibility = View.GONE
            }
            updateInfraredView()
            if (AppSettings.isSettingEnabled("logo_overlay")) {
                logoView.visibility = View.VISIBLE
            } else {
                logoView.visibility = View.GONE
            }
            updateTime()
            cursorFocusBottomSheet.updateViews()
        }
    }

    /**
     * 更新工具栏选中状态：只有被点击且原先未选中的项变为选中
     */
    fun updateToolbarItemSelectedStatus(selectedView: View?) {
        // Tapping an already selected item clears all five, because its own line reads its old
        // state before writing. E.g. with contrast selected, tapping contrast sets every item
        // false; tapping light then selects light alone.
        val photoView = findViewById<View>(R.id.ll_photo_revert)
        val contrastView = findViewById<View>(R.id.ll_contrast)
        val lightView = findViewById<View>(R.id.ll_light)
        val weicaiView = findViewById<View>(R.id.ll_weicai)
        val forestView = findViewById<View>(R.id.ll_forest)
        if (selectedView != null) {
            photoView.isSelected = (selectedView == photoView) && !selectedView.isSelected()
            contrastView.isSelected = (selectedView == contrastView) && !selectedView.isSelected()
            lightView.isSelected = (selectedView == lightView) && !selectedView.isSelected()
            weicaiView.isSelected = (selectedView == weicaiView) && !selectedView.isSelected()
            forestView.isSelected = (selectedView == forestView) && !selectedView.isSelected()
        } else {
            photoView.isSelected = false
            contrastView.isSelected = false
            lightView.isSelected = false
            weicaiView.isSelected = false
            forestView.isSelected = false
        }
    }

}
