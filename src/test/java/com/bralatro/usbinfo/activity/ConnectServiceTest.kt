package com.bralatro.usbinfo.activity

import android.os.Looper
import com.bralatro.base.event.BaseEventBus
import com.bralatro.modulebase.R
import com.bralatro.modulebase.event.InpacketErrorEvent
import com.bralatro.modulebase.event.InpacketEvent
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usb.usb.PacketUtils
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.USBMessageType
import com.bralatro.usb.usb.packet.common.GetUSBSerialInpacket
import connect.ConnectParams
import event.EventCenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import standin.CameraModule
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

/**
 * The USB link to the stand-in module, driven the way the device page drives it: requestConnect
 * with the module's ConnectParams, commands as SendDataEvent handed to the bound service.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = CameraModule()
    private val events = LinkedBlockingQueue<BaseEventBus>()
    private lateinit var service: ServiceController<ConnectService>

    @Before
    fun setUp() {
        // EventCenter outlives a test: start as the page does with no module, not connected.
        EventCenter.setConnectState(false)
        EventCenter.requestConnect(ConnectParams(0, 0, -1))
        idle()
        service = Robolectric.buildService(ConnectService::class.java).create().bind()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        service.destroy()
    }

    /** The device page hands SendDataEvent to the service it bound; the screens get the rest. */
    @Subscribe
    fun onEvent(event: BaseEventBus) {
        if (event is SendDataEvent) service.get().sendData(event.byte) else events.add(event)
    }

    @Test
    fun connectAsksForPermissionAndOpensThePortOnGrant() {
        module.plugIn(app, permitted = false)
        EventCenter.requestConnect(ConnectParams(module.device.deviceId, 0, 115200))
        await { CameraModule.host(app).permissionRequest != null }
        assertFalse(module.isOpen)

        CameraModule.host(app).answerPermission(app, granted = true)
        await { EventCenter.connectState().value == true }
        assertTrue(module.isOpen)
    }

    @Test
    fun commandReachesTheModuleAndItsReplyComesBackParsed() {
        connect()
        val command = SendPacketUtil.getSerial()
        EventBus.getDefault().post(SendDataEvent(command))

        val reply = events.poll(5, SECONDS) as InpacketEvent
        assertArrayEquals(PacketUtils.unpackData(command), module.frames.single())
        assertEquals(USBMessageType.SERIAL, reply.inpacket.msgType)
        assertEquals(module.movementSerial, GetUSBSerialInpacket(reply.inpacket.content).movementSerial)
    }

    @Test
    fun unansweredCommandIsSentThreeTimesThenReportedAsError() {
        connect()
        // A broken head CRC: the module cannot trust the frame's length and stays silent.
        val command = SendPacketUtil.getSerial().also { it[70]++ }
        EventBus.getDefault().post(SendDataEvent(command))

        val error = events.poll(30, SECONDS) as InpacketErrorEvent
        assertEquals(USBMessageType.SERIAL, error.inpacket.msgType)
        val written = module.connection!!.written
        assertEquals(3, written.size)
        written.forEach { assertArrayEquals(command, it) }
    }

    @Test
    fun moduleErrorCodeIsShownAndReportedAsError() {
        connect()
        // A broken frame CRC: the module answers with its checksum error code.
        EventBus.getDefault().post(SendDataEvent(SendPacketUtil.getSerial().also { it[72]++ }))

        val error = events.poll(5, SECONDS) as InpacketErrorEvent
        assertEquals(USBMessageType.SERIAL, error.inpacket.msgType)
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mc_verification_error) }
    }

    @Test
    fun disconnectOrUnplugClosesThePort() {
        connect()
        EventCenter.setConnectState(false)
        await { !module.isOpen }

        connect()
        module.unplug(app)
        await { !module.isOpen }
    }

    @Test
    fun replySplitAcrossReadsIsJoinedAndCorruptRepliesAreDropped() {
        connect()
        // Left unanswered by the module (broken head CRC), so the replies below answer it.
        EventBus.getDefault().post(SendDataEvent(SendPacketUtil.getSerial().also { it[70]++ }))
        val bad = serialReply("BAD")
        val good = serialReply("GOOD")

        service.get().onNewData(bad.copyOf().also { it[0] = 0 })
        service.get().onNewData(bad.copyOf(bad.size - 5))
        service.get().onNewData(good.copyOf(100))
        service.get().onNewData(good.copyOfRange(100, good.size))

        val reply = events.poll(5, SECONDS) as InpacketEvent
        assertEquals("GOOD", GetUSBSerialInpacket(reply.inpacket.content).movementSerial)
        assertNull(events.poll(1, SECONDS))
    }

    /** A serial reply as the module frames it: status 0, two 32-byte serials, transport head. */
    private fun serialReply(serial: String): ByteArray {
        val payload = serial.toByteArray().copyOf(64)
        val frame = ByteArray(payload.size + 10).also { PacketUtils.makeCmd(it, 0x04, payload, payload.size) }
        return ByteArray(frame.size + 64).also { PacketUtils.addUSBDataHead(it, frame) }
    }

    private fun connect() {
        module.plugIn(app, permitted = true)
        EventCenter.requestConnect(ConnectParams(module.device.deviceId, 0, 115200))
        await { EventCenter.connectState().value == true && module.isOpen }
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
