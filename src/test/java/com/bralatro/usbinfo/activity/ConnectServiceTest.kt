/*
 * Drives ConnectService through ModuleLink with nothing on screen. Connections are requested
 * through EventCenter, commands are posted as SendDataEvent and forwarded to the bound service,
 * and replies come back as InpacketEvent or InpacketErrorEvent in the link's queue. The tests
 * cover the permission step, the command round trip, retries of an unanswered command, the
 * module's error code, closing the port on disconnect or unplug, and replies fed straight into
 * onNewData in pieces.
 */
package com.bralatro.usbinfo.activity

import com.bralatro.modulebase.R
import com.bralatro.modulebase.event.InpacketErrorEvent
import com.bralatro.modulebase.event.InpacketEvent
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usb.usb.PacketUtils
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.USBMessageType
import com.bralatro.usb.usb.packet.common.GetUSBSerialInpacket
import com.bralatro.usbinfo.ModuleLink
import connect.ConnectParams
import event.EventCenter
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.CameraModule
import java.util.concurrent.TimeUnit.SECONDS

/**
 * The USB link to the stand-in module, driven the way the device page drives it: requestConnect
 * with the module's ConnectParams, commands as SendDataEvent handed to the bound service.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = CameraModule()
    private val link = ModuleLink(module)

    @Before
    fun setUp() {
        link.reset()
        link.bindService()
    }

    @After
    fun tearDown() = link.close()

    @Test
    fun connectAsksForPermissionAndOpensThePortOnGrant() {
        module.plugIn(app, permitted = false)
        EventCenter.requestConnect(ConnectParams(module.device.deviceId, 0, 115200))
        // The request only makes the service ask the host; the port stays closed until the answer
        // comes.
        link.await { CameraModule.host(app).permissionRequest != null }
        assertFalse(module.isOpen)

        CameraModule.host(app).answerPermission(app, granted = true)
        link.await { EventCenter.connectState().value == true }
        assertTrue(module.isOpen)
    }

    @Test
    fun commandReachesTheModuleAndItsReplyComesBackParsed() {
        link.connect()
        val command = SendPacketUtil.getSerial()
        EventBus.getDefault().post(SendDataEvent(command))

        val reply = link.next<InpacketEvent>()
        // module.frames holds what the module decoded: exactly one frame, the command without its
        // 64-byte head.
        assertArrayEquals(PacketUtils.unpackData(command), module.frames.single())
        assertEquals(USBMessageType.SERIAL, reply.inpacket.msgType)
        assertEquals(module.movementSerial, GetUSBSerialInpacket(reply.inpacket.content).movementSerial)
    }

    @Test
    fun unansweredCommandIsSentThreeTimesThenReportedAsError() {
        link.connect()
        // A broken head CRC: the module cannot trust the frame's length and stays silent.
        val command = SendPacketUtil.getSerial().also { it[70]++ }
        EventBus.getDefault().post(SendDataEvent(command))

        // Thirty seconds instead of the default five leaves room for three sends and their waits
        // before the error.
        val error = link.next<InpacketErrorEvent>(30)
        assertEquals(USBMessageType.SERIAL, error.inpacket.msgType)
        val written = module.connection!!.written
        assertEquals(3, written.size)
        // Every write is the whole packet, head included, sent unchanged on each retry.
        written.forEach { assertArrayEquals(command, it) }
    }

    @Test
    fun moduleErrorCodeIsShownAndReportedAsError() {
        link.connect()
        // A broken frame CRC: the module answers with its checksum error code.
        EventBus.getDefault().post(SendDataEvent(SendPacketUtil.getSerial().also { it[72]++ }))

        val error = link.next<InpacketErrorEvent>()
        assertEquals(USBMessageType.SERIAL, error.inpacket.msgType)
        link.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mc_verification_error) }
    }

    @Test
    fun disconnectOrUnplugClosesThePort() {
        link.connect()
        // Dropping the connect state alone must close the port; the second half reconnects and
        // unplugs instead.
        EventCenter.setConnectState(false)
        link.await { !module.isOpen }

        link.connect()
        module.unplug(app)
        link.await { !module.isOpen }
    }

    @Test
    fun replySplitAcrossReadsIsJoinedAndCorruptRepliesAreDropped() {
        link.connect()
        // Left unanswered by the module (broken head CRC), so the replies below answer it.
        EventBus.getDefault().post(SendDataEvent(SendPacketUtil.getSerial().also { it[70]++ }))
        val bad = serialReply("BAD")
        val good = serialReply("GOOD")

        // Zeroing byte 0 spoils the head, so this copy must be dropped.
        link.service.get().onNewData(bad.copyOf().also { it[0] = 0 })
        // Five bytes short, this copy never completes; the GOOD reply that follows must still be
        // read on its own.
        link.service.get().onNewData(bad.copyOf(bad.size - 5))
        // GOOD arrives as 100 bytes and then the remaining 38 of its 138, and must be joined into
        // one reply.
        link.service.get().onNewData(good.copyOf(100))
        link.service.get().onNewData(good.copyOfRange(100, good.size))

        val reply = link.next<InpacketEvent>()
        assertEquals("GOOD", GetUSBSerialInpacket(reply.inpacket.content).movementSerial)
        // No second event arrives within a second, so neither BAD copy produced a reply or an
        // error.
        assertNull(link.events.poll(1, SECONDS))
    }

    /** A serial reply as the module frames it: status 0, two 32-byte serials, transport head. */
    private fun serialReply(serial: String): ByteArray {
        // "GOOD" fills four bytes; the rest of the 64 are zeros.
        val payload = serial.toByteArray().copyOf(64)
        // With ten bytes of framing around the payload, a 64-byte payload makes a 74-byte frame
        // with function 0x04.
        val frame = ByteArray(payload.size + 10).also { PacketUtils.makeCmd(it, 0x04, payload, payload.size) }
        // The 64-byte transport head in front brings the reply to 138 bytes.
        return ByteArray(frame.size + 64).also { PacketUtils.addUSBDataHead(it, frame) }
    }
}
