package com.bralatro.usbinfo.activity

import android.Manifest
import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.camera.AppSettings
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usb.usb.PacketUtils
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usbinfo.R
import connect.ConnectParams
import event.EventCenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import standin.CameraModule

/**
 * The preview on the stand-in module and camera library, opened the way the device page opens it:
 * the link connected, PreviewLauncher.launch, SendDataEvent handed to the bound ConnectService.
 */
@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = CameraModule()
    private lateinit var service: ServiceController<ConnectService>

    @Before
    fun setUp() {
        EventCenter.setConnectState(false)
        EventCenter.requestConnect(ConnectParams(0, 0, -1))
        idle()
        service = Robolectric.buildService(ConnectService::class.java).create().bind()
        EventBus.getDefault().register(this)
        module.plugIn(app, permitted = true)
        EventCenter.requestConnect(ConnectParams(module.device.deviceId, 0, 115200))
        await { EventCenter.connectState().value == true && module.isOpen }
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        service.destroy()
    }

    /** The device page's part: it hands the screens' commands to the service it bound. */
    @Subscribe
    fun onSend(event: SendDataEvent) = service.get().sendData(event.byte)

    @Test
    fun openingSizesTheVideoFromTheModulesConfigAndStartsThePreview() {
        AppSettings.isVideoHotEnabled = true
        val preview = open()

        assertTrue(module.frames.any { it.contentEquals(PacketUtils.unpackData(SendPacketUtil.getUSBConfig())) })
        val video = preview.findViewById<View>(R.id.fl_video_view).layoutParams
        assertEquals(video.width * module.videoHeight / module.videoWidth, video.height)
        assertEquals(1f, preview.findViewById<View>(R.id.fl_video_container).alpha)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The camera library reports the hot point of its frames; the marker follows it.
        val hot = preview.findViewById<View>(R.id.iv_hot)
        await { hot.x != 0f || hot.y != 0f }
    }

    /** Opens the preview from the device page and draws its video view, as the phone's renderer would. */
    private fun open(): PreviewActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        PreviewActivity.launch(page)
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val container = preview.findViewById<FrameLayout>(R.id.fl_video_view)
        await { container.layoutParams.width == container.resources.displayMetrics.widthPixels }
        val video = container.getChildAt(0) as USBVideoView
        val texture = SurfaceTexture(0)
        video.setSurfaceTexture(texture)
        video.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, 1440, 1080)
        await { preview.findViewById<View>(R.id.fl_video_container).alpha == 1f }
        return preview
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
