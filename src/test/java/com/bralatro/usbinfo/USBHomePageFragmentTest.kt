/*
 * Tests USBHomePageFragment added to a plain FragmentActivity, with CameraService created by hand
 * and its binder registered so the fragment's bindService reaches it. ModuleLink only listens
 * here: the fragment carries the screens' commands to CameraService, and the module's replies land
 * in the link's event queue. Each test plugs CameraModule in or out, then checks the connect
 * label, the device name, the screens the rows start, the port's opening and closing, and the
 * error toast.
 */
package com.bralatro.usbinfo

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralatro.modulebase.event.InpacketErrorEvent
import com.bralatro.modulebase.event.InpacketEvent
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.packet.common.GetUSBSerialInpacket
import com.bralatro.usbinfo.activity.CameraService
import com.bralatro.usbinfo.activity.ConnectHelpActivity
import com.bralatro.usbinfo.activity.PreviewActivity
import com.bralatro.usbinfo.activity.USBCloudUpdateActivity
import com.bralatro.usbinfo.activity.VersionActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import standin.CameraModule

/**
 * The module page of another version, hosted directly (nothing in this version leads to it), with
 * the stand-in module and the CameraService the page binds.
 */
@RunWith(RobolectricTestRunner::class)
class USBHomePageFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = CameraModule()
    private val link = ModuleLink(module)
    private lateinit var service: ServiceController<CameraService>
    private lateinit var host: ActivityController<FragmentActivity>

    @Before
    fun setUp() {
        link.reset()
        // The system's part of the page's bind: CameraService, created, hands out its binder.
        val intent = Intent(app, CameraService::class.java)
        service = Robolectric.buildService(CameraService::class.java, intent).create()
        // Robolectric hands this binder to any bindService for the CameraService component, so the
        // fragment connects to the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CameraService::class.java), service.get().onBind(intent))
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // commitNow runs the fragment's creation synchronously, so its views can be queried right
        // after.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, USBHomePageFragment()).commitNow()
        link.idle()
        // No ConnectService: the page hands SendDataEvent to the CameraService it binds; the link hears the replies.
        link.listen()
    }

    @After
    fun tearDown() {
        link.close()
        // The page is destroyed before the service it binds.
        host.pause().stop().destroy()
        service.destroy()
    }

    @Test
    fun pluggedInModuleConnectsThroughCameraServiceAndRowsOpenTheirScreens() {
        // With the camera permission granted up front, the attach connects without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(app.getString(R.string.not_connected), text(R.id.tv_device_connect_state))

        module.plugIn(app, permitted = true)
        link.await { module.isOpen }
        assertEquals(app.getString(R.string.connected), text(R.id.tv_device_connect_state))
        assertEquals(app.getString(R.string.mc_outdoor_module), text(R.id.tv_device_name))
        // The attach opens the preview once the page reports the module connected.
        assertEquals(PreviewActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component!!.className)

        // A screen's command goes through the bound CameraService, and the module's reply comes back.
        EventBus.getDefault().post(SendDataEvent(SendPacketUtil.getSerial()))
        val reply = link.next<InpacketEvent>()
        // The reply content parses to the module's serial, so the command went out through
        // CameraService and came back.
        assertEquals(module.movementSerial, GetUSBSerialInpacket(reply.inpacket.content).movementSerial)

        // opened pops the launch after each click, so the list keeps the rows' order and lines up
        // with the expected classes.
        val rows = listOf(R.id.cl_menu_card, R.id.ll_upgrade_n, R.id.ll_version_n, R.id.connect_help).map { opened(it) }
        assertEquals(
            listOf(PreviewActivity::class.java, USBCloudUpdateActivity::class.java, VersionActivity::class.java, ConnectHelpActivity::class.java)
                .map { it.name },
            rows
        )
    }

    @Test
    fun moduleWithoutPermissionIsAskedForAfterTheCameraAndConnectsOnGrant() {
        module.plugIn(app, permitted = false)
        link.idle()
        assertEquals(app.getString(R.string.not_connected), text(R.id.tv_device_connect_state))

        // Without the camera permission the card asks for that first, and not for the module.
        host.get().findViewById<View>(R.id.cl_menu_card).performClick()
        // No module permission request yet: the camera prompt comes first.
        assertNull(CameraModule.host(app).permissionRequest)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(host.get()).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        host.get().findViewById<View>(R.id.cl_menu_card).performClick()
        // The second click, now with the camera granted, asks the host for the module, and
        // granting it lets the page connect.
        CameraModule.host(app).answerPermission(app, granted = true)
        link.await { module.isOpen }
        assertEquals(app.getString(R.string.connected), text(R.id.tv_device_connect_state))
    }

    @Test
    fun backOnThePageThePortOpenedBeforeIsClosed() {
        module.plugIn(app, permitted = true)
        link.await { module.isOpen }
        val first = module.connection!!

        // Resuming, the page hands CameraService the module's configuration again.
        host.pause().resume()
        // Waits for a new connection object, not only an open one, since the first one was open
        // too.
        link.await { module.connection !== first && module.isOpen }
        // The earlier connection must be closed rather than left open beside the new one.
        assertTrue(first.closed)
    }

    @Test
    fun errorReplyIsShownAndReportedAndUnplugDisconnects() {
        module.plugIn(app, permitted = true)
        link.await { module.isOpen }
        // A broken frame CRC: the module answers with its checksum error code.
        EventBus.getDefault().post(SendDataEvent(SendPacketUtil.getSerial().also { it[72]++ }))
        // The module's error code arrives as an InpacketErrorEvent before the toast is checked.
        link.next<InpacketErrorEvent>()
        link.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mc_verification_error) }

        module.unplug(app)
        link.await { !module.isOpen }
        assertEquals(app.getString(R.string.not_connected), text(R.id.tv_device_connect_state))
        // Unplugging also clears the card's selected state.
        assertFalse(host.get().findViewById<View>(R.id.cl_menu_card).isSelected)
    }

    private fun opened(row: Int): String {
        host.get().findViewById<View>(row).performClick()
        // Pops the launch the click made; the !! fails the test if the row started nothing.
        return shadowOf(host.get()).nextStartedActivity.component!!.className
    }

    private fun text(id: Int) = host.get().findViewById<TextView>(id).text.toString()
}
