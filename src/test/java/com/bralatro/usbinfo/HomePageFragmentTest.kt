/*
 * Drives the device page inside MobileMainActivity with CameraModule's plug, unplug and permission
 * calls. It checks what the page shows, which screens it starts, and whether the module's port
 * opens and closes. ModuleLink is never bound here: it only resets shared state and idles the main
 * looper in 10 ms clock steps, so commands reach the module only through the page's own service
 * binding. Each test starts from a fresh activity whose startup launches are cleared, and
 * started() drains the launches made since.
 */
package com.bralatro.usbinfo

import android.Manifest
import android.content.Intent
import android.hardware.usb.UsbManager
import android.view.View
import android.widget.TextView
import app.camera.CameraHolder
import com.bralatro.main.MobileMainActivity
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usb.usb.PacketUtils
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usbinfo.activity.ConnectHelpActivity
import com.bralatro.usbinfo.activity.PreviewActivity
import com.bralatro.usbinfo.activity.USBCloudUpdateActivity
import com.bralatro.usbinfo.activity.VersionInfoActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.CameraModule
import util.AppContext
import java.time.Duration

/**
 * The device page in its tab of the launcher activity, with the stand-in module: the page itself
 * binds ConnectService and hands it the screens' SendDataEvent.
 */
@RunWith(RobolectricTestRunner::class)
class HomePageFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = CameraModule()
    /**
     * The 10 ms clock step lets each idle run tasks the page posts with a delay; a plain idle at a
     * frozen clock never reaches them, and await repeats idle until its condition holds.
     */
    private val link = ModuleLink(module, clockStep = Duration.ofMillis(10))
    private lateinit var main: ActivityController<MobileMainActivity>

    @Before
    fun setUp() {
        link.reset()
        // Granted before the activity is built, so the page never has to ask for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // No link.bindService(): the page binds ConnectService itself and hands it the screens' SendDataEvent.
        main = Robolectric.buildActivity(MobileMainActivity::class.java).setup()
        link.idle()
        // Drops the launches made during startup, so started() sees only the ones the test itself
        // causes.
        shadowOf(app).clearNextStartedActivities()
    }

    @After
    fun tearDown() {
        // The page unbinds the service as it goes; a page left open would answer the next test.
        main.pause().stop().destroy()
        // CameraHolder keeps its camera beyond the activity, so it is released here to keep tests
        // apart.
        CameraHolder.release()
    }

    @Test
    fun withNoModuleThePageShowsNotConnectedAndTheCardOpensTheConnectionHelp() {
        assertEquals("---", text(R.id.tv_device_name))
        assertEquals(app.getString(R.string.mc_not_connected), text(R.id.tv_device_connect_state))
        click(R.id.cl_menu_card)
        // With no module, the card leads to the help screen instead of the preview.
        assertEquals(ConnectHelpActivity::class.java.name, started())
    }

    @Test
    fun pluggedInWithoutPermissionThePageAsksAndOnGrantConnectsAndOpensThePreview() {
        module.plugIn(app, permitted = false)
        link.idle()
        assertEquals(app.getString(R.string.mc_not_connected), text(R.id.tv_device_connect_state))
        click(R.id.cl_menu_card)
        val host = CameraModule.host(app)
        // The click made the page ask the USB host for the module rather than connect at once.
        assertNotNull(host.permissionRequest)

        host.answerPermission(app, granted = true)
        // The wait covers both the module's open flag and the label, because they change on
        // different threads.
        link.await { module.isOpen && text(R.id.tv_device_connect_state) == app.getString(R.string.mc_connected) }
        assertEquals(app.getString(R.string.mc_outdoor_module), text(R.id.tv_device_name))
        assertEquals(PreviewActivity::class.java.name, started())
    }

    @Test
    fun startedByPluggingTheModuleInTheAppConnectsAndOpensThePreview() {
        // The activity from setUp is torn down first, so the attached module is found only by the
        // new activity started with the attach action.
        main.pause().stop().destroy()
        module.plugIn(app, permitted = true)
        link.idle()
        main = Robolectric.buildActivity(MobileMainActivity::class.java, Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup()
        link.await { module.isOpen && text(R.id.tv_device_connect_state) == app.getString(R.string.mc_connected) }
        assertEquals(PreviewActivity::class.java.name, started())
    }

    @Test
    fun connectedCardRowsAndCommandsReachThePreviewTheirScreensAndTheModule() {
        connect()
        click(R.id.cl_menu_card)
        assertEquals(PreviewActivity::class.java.name, started())
        click(R.id.ll_upgrade_n)
        assertEquals(USBCloudUpdateActivity::class.java.name, started())
        click(R.id.ll_version_n)
        assertEquals(VersionInfoActivity::class.java.name, started())

        val command = SendPacketUtil.getSerial()
        EventBus.getDefault().post(SendDataEvent(command))
        // The module records each frame it decodes, so the command counts as delivered once its
        // unpacked frame appears there.
        link.await { module.frames.any { it.contentEquals(PacketUtils.unpackData(command)) } }
    }

    @Test
    fun unpluggingShowsNotConnectedAndReleasesTheCamera() {
        connect()
        CameraHolder.getOrCreateCamera()
        module.unplug(app)
        link.await { text(R.id.tv_device_connect_state) == app.getString(R.string.mc_not_connected) }
        assertEquals("---", text(R.id.tv_device_name))
        // Unplugging must also release the camera taken just before.
        assertNull(CameraHolder.getCamera())
        link.await { !module.isOpen }
    }

    @Test
    fun backInTheForegroundWithTheModuleGoneDropsTheConnection() {
        connect()
        main.pause().stop()
        // The module went while the app was away, and no detach was heard.
        CameraModule.host(app).removeUsbDevice(module.device)
        main.start().resume()
        link.await { !module.isOpen && text(R.id.tv_device_connect_state) == app.getString(R.string.mc_not_connected) }
        // The shared AppContext flag is cleared as well as the label.
        assertFalse(AppContext.usbConnected)
    }

    /** Plugs in the module, already permitted: the page connects and opens the preview. */
    private fun connect() {
        module.plugIn(app, permitted = true)
        link.await { module.isOpen && text(R.id.tv_device_connect_state) == app.getString(R.string.mc_connected) }
        assertEquals(PreviewActivity::class.java.name, started())
    }

    private fun text(id: Int) = main.get().findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = main.get().findViewById<View>(id).performClick()

    /** The screen started last since the previous call, if any. */
    private fun started(): String? {
        link.idle()
        var last: String? = null
        // Each pass pops one launch; when the queue is empty, the elvis returns the last class
        // seen, or null if there was none. With Preview then Version queued, it returns Version
        // and leaves the queue empty.
        while (true) last = shadowOf(app).nextStartedActivity?.component?.className ?: return last
    }
}
