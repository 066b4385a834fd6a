// Stand-in for the phone's USB host side (Android's USB service and the kernel's USB transfers)
// under Robolectric, for the camera module stand-in (CameraModule) to plug into. Robolectric's own
// USB shadows open any device without permission and fill a read only when the whole buffer is
// there; these behave as a phone does: a device opens only with the user's permission, the
// permission request waits for the user's answer, and a read completes with the one transfer the
// device sends.
package standin

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowUsbManager
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque

/** The USB service: the plugged-in modules, opening them, and the user's permission dialog. */
@Implements(UsbManager::class)
class UsbHostManager : ShadowUsbManager() {
    internal val modules = HashMap<String, CameraModule>()

    /** The request the permission dialog shows, until the user answers it. */
    var permissionRequest: Pair<UsbDevice, PendingIntent>? = null
        private set

    @Implementation
    override fun openDevice(device: UsbDevice): UsbDeviceConnection? {
        val module = modules[device.deviceName]
        if (module == null || !hasPermission(device)) return null
        return super.openDevice(device).also { module.attach(Shadow.extract(it)) }
    }

    @Implementation
    protected fun requestPermission(device: UsbDevice, pi: PendingIntent) {
        permissionRequest = device to pi
    }

    /** The user answers the dialog: the app's PendingIntent comes back with device and answer. */
    fun answerPermission(context: Context, granted: Boolean) {
        val (device, pi) = permissionRequest ?: return
        permissionRequest = null
        if (granted) grantPermission(device)
        pi.send(context, 0, Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
            .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))
    }
}

/** An open device: bulk OUT transfers go to the module, its transfers to the read request. */
@Implements(UsbDeviceConnection::class)
class UsbHostConnection {
    internal var module: CameraModule? = null
    internal var queued: UsbHostRequest? = null
    private val incoming = LinkedBlockingDeque<ByteArray>()

    /** What the app wrote to the OUT endpoint, one entry a bulk transfer. */
    val written = CopyOnWriteArrayList<ByteArray>()

    @Volatile
    var claimed = false
        private set

    @Volatile
    var closed = false
        private set

    @Volatile
    private var unplugged = false

    /**
     * Both arguments are ignored and one flag covers every interface, while Android claims only
     * the given interface and can fail if another driver holds it and force is false.
     */
    @Implementation
    fun claimInterface(intf: UsbInterface, force: Boolean): Boolean {
        claimed = !unplugged
        return claimed
    }

    @Implementation
    fun releaseInterface(intf: UsbInterface): Boolean {
        claimed = false
        return true
    }

    /** The module takes the class requests (line coding, control lines). */
    @Implementation
    fun controlTransfer(
        requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int
    ): Int = if (unplugged || closed) -1 else length

    /**
     * Endpoint and timeout are ignored, so every bulk transfer goes out to the module, even on an
     * IN endpoint where Android would read into the buffer.
     */
    @Implementation
    fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        if (unplugged || closed || !claimed) return -1
        val data = buffer.copyOfRange(offset, offset + length)
        written.add(data)
        module?.receive(data)
        return length
    }

    /** Waits for the queued read to complete: with the next transfer, empty if cancelled. */
    @Implementation
    fun requestWait(): UsbRequest? {
        val request = queued ?: return null
        val transfer = incoming.take()
        if (closed || unplugged) return null
        queued = null
        val taken = request.fill(transfer)
        if (taken < transfer.size) incoming.putFirst(transfer.copyOfRange(taken, transfer.size))
        return request.real
    }

    @Implementation
    fun close() {
        closed = true
        incoming.put(ByteArray(0))
    }

    /** One transfer from the module to the IN endpoint. */
    internal fun send(transfer: ByteArray) = incoming.put(transfer)

    internal fun cancel() = incoming.put(ByteArray(0))

    internal fun unplug() {
        unplugged = true
        incoming.put(ByteArray(0))
    }
}

/** A read request on the IN endpoint. */
@Implements(UsbRequest::class)
class UsbHostRequest {
    @field:RealObject
    internal lateinit var real: UsbRequest
    private var connection: UsbHostConnection? = null
    private var buffer: ByteBuffer? = null

    @Implementation
    fun initialize(connection: UsbDeviceConnection, endpoint: UsbEndpoint): Boolean {
        this.connection = Shadow.extract(connection)
        return true
    }

    /**
     * Length is ignored and a completed read fills up to buffer.remaining(), while Android
     * transfers at most length bytes.
     */
    @Implementation
    fun queue(buffer: ByteBuffer, length: Int): Boolean {
        val connection = connection ?: return false
        this.buffer = buffer
        connection.queued = this
        return true
    }

    @Implementation
    fun cancel(): Boolean {
        connection?.cancel()
        return true
    }

    @Implementation
    fun close() {
        connection = null
    }

    /** Puts as much of transfer as the buffer holds; returns how much that was. */
    internal fun fill(transfer: ByteArray): Int {
        val buffer = buffer ?: return 0
        val taken = minOf(buffer.remaining(), transfer.size)
        buffer.put(transfer, 0, taken)
        return taken
    }
}
