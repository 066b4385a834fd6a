// Stand-in for the thermal camera module on the USB serial link (vendor 11779, product 9479): a USB
// device with one interface holding a bulk IN and a bulk OUT endpoint. It reads the frames the app
// writes to its connection and answers each by the protocol that PacketUtils, SendPacketUtil and
// the packet classes define, building the reply from the request and the state it holds (init
// state, video config, serial numbers, version, build, image settings, indicator lights,
// temperature values, firmware transfer and upgrade). plugIn puts it on the phone's USB host
// (UsbHost.kt).
package standin

import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbManager.EXTRA_DEVICE
import com.bralatro.usb.usb.CrcTableUtils
import com.bralatro.usb.usb.PacketUtils
import org.robolectric.shadow.api.Shadow
import x4.ByteUtil
import java.util.BitSet
import java.util.concurrent.CopyOnWriteArrayList

class CameraModule {
    val device: UsbDevice = UsbDevice.Builder(
        "/dev/bus/usb/001/002", 11779, 9479, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0,
        "Thermal", "Thermal camera module", "1.00", arrayOf(configuration()), null,
        false, false, false, false, false
    ).build(IUsbSerialReader.Default())

    // What the module holds
    var initState = 1
    var frameWidth = 256
    var frameHeight = 196
    var videoWidth = 256
    var videoHeight = 192
    var movementSerial = "TM2507-000001"
    var detectorSerial = "DT256-000001"
    var softwareVersion = "V1.0.2"
    var firmwareVersion = "F1.0.0"
    var build = "2025-03-01 10:00"
    var focPosition = 0
    var focLen = 3.2f
    var longLight = false

    /** The image settings the app reads and writes, by opcode (light raw, 0..255). */
    val settings = hashMapOf(
        LIGHT to 128, COLOR to 0, GAIN_AUTO to 1, SHARPNESS to 50, FFC_MODE to 1, FFC_TIME to 300,
        CONTRAST to 50, LCE to 30, NOISE_2D to 40, NOISE_3D to 40, IMAGE_MODE to 0
    )

    /** The two indicator lights (1 lit at power-on, 2 when ready): on or off, and colour byte. */
    val indicators = hashMapOf(1 to intArrayOf(1, 0x02), 2 to intArrayOf(1, 0x04))

    /** Temperature values by opcode; gain mode has a function code of its own. */
    val temperature = hashMapOf(
        0x01 to 2981, 0x02 to 1, 0x08 to 3131, 0x0F to 105, 0x25 to 2981, 0x85 to 16, 0x87 to 3,
        0x89 to 120, 0x8D to 8192
    )
    var gainMode = 1

    /** The module's flash: a program larger than this cannot be written, and its upgrade fails. */
    var flashSize = 4 * 1024 * 1024

    private var firmware = ByteArray(0)
    private val firmwareReceived = BitSet()
    private var flashWritten = 0
    private var restarted = false

    /** The frames the module took, transport head left off, in order. */
    val frames = CopyOnWriteArrayList<ByteArray>()

    /** The connection the app opened on the module, with what the app wrote to it. */
    var connection: UsbHostConnection? = null
        private set
    private var input = ByteArray(0)

    /** Open on the phone: the app holds the device with the interface claimed. */
    val isOpen: Boolean
        get() = connection?.let { it.claimed && !it.closed } == true

    /** Plugs the module into the phone; permitted: the user already allowed this app to use it. */
    fun plugIn(context: Context, permitted: Boolean) {
        host(context).modules[device.deviceName] = this
        host(context).addOrUpdateUsbDevice(device, permitted)
        context.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(EXTRA_DEVICE, device))
    }

    /** Pulls the module out: transfers on its connection fail and the phone tells the app. */
    fun unplug(context: Context) {
        host(context).modules.remove(device.deviceName)
        host(context).removeUsbDevice(device)
        connection?.unplug()
        context.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(EXTRA_DEVICE, device))
    }

    internal fun attach(connection: UsbHostConnection) {
        this.connection = connection
        connection.module = this
        input = ByteArray(0)
    }

    /**
     * Bytes the app wrote. A frame starts after a 64-byte transport head; its own head (8 bytes,
     * with a CRC over the first 6) gives its length. A head whose CRC fails is skipped, as the
     * module cannot trust its length; a frame whose CRC fails is answered with a checksum error.
     */
    @Synchronized
    internal fun receive(data: ByteArray) {
        input += data
        while (true) {
            val start = (0..input.size - HEAD - 8).firstOrNull { isHead(it) } ?: return
            val h = start + HEAD
            if (crc(input, h, 6) != be16(input, h + 6)) {
                input = input.copyOfRange(start + 1, input.size)
                continue
            }
            val end = h + 10 + be16(input, h + 4)
            if (input.size < end) return
            val frame = input.copyOfRange(h, end)
            input = input.copyOfRange(end, input.size)
            frames.add(frame)
            connection?.send(reply(frame))
        }
    }

    private fun reply(frame: ByteArray): ByteArray {
        val fc = frame[3].toInt() and 0xFF
        val payload = frame.copyOfRange(8, frame.size - 2)
        val (status, body) = if (crc(frame, 0, frame.size - 2) != be16(frame, frame.size - 2)) {
            error(CHECKSUM_ERROR, fc, payload)
        } else {
            answer(fc, payload)
        }
        val out = ByteArray(body.size + 10)
        out[0] = 0x6E
        out[1] = status.toByte()
        out[3] = fc.toByte()
        put16(out, 4, body.size)
        put16(out, 6, crc(out, 0, 6))
        body.copyInto(out, 8)
        put16(out, 8 + body.size, crc(out, 0, 8 + body.size))
        return ByteArray(HEAD + out.size).also { PacketUtils.addUSBDataHead(it, out) }
    }

    private fun answer(fc: Int, p: ByteArray): Pair<Int, ByteArray> = when (fc) {
        0x00 -> answerCommand(p)
        0x50 -> answerTemperature(p)
        SERIAL -> OK to text(movementSerial) + text(detectorSerial)
        VERSION -> OK to text(softwareVersion) + text(firmwareVersion)
        CONFIG_OR_BUILD -> when (p.getOrNull(1)?.toInt()) {
            0x20 -> OK to p + le16(frameWidth) + le16(frameHeight) + le16(videoWidth) + le16(videoHeight)
            0x21 -> OK to p + text(build)
            else -> error(UNDEFINED_FUNCTION, fc, p)
        }
        FFC, SAVE, RESTART -> OK to ByteArray(0)
        GAIN_MODE -> OK to ByteUtil.toBytes(gainMode)
        LIGHT, COLOR, GAIN_AUTO, SHARPNESS, FFC_MODE, FFC_TIME -> {
            if (p.isNotEmpty()) settings[fc] = ByteUtil.toInt(p)
            OK to ByteUtil.toBytes(settings.getValue(fc))
        }
        else -> error(UNDEFINED_FUNCTION, fc, p)
    }

    /** Function code 0: the opcode is the payload's first byte, and the reply starts with it. */
    private fun answerCommand(p: ByteArray): Pair<Int, ByteArray> {
        val op = p[0].toInt() and 0xFF
        return when (op) {
            INIT -> OK to p + initState.toByte()
            FOCLEN -> OK to p + ByteUtil.toBytes(focPosition) + ByteUtil.toBytes(focLen.toRawBits())
            CONTRAST, LCE, NOISE_2D, NOISE_3D, IMAGE_MODE -> {
                if (p.size >= 3) settings[op] = ByteUtil.toInt(p.copyOfRange(1, 3))
                OK to byteArrayOf(p[0]) + le16(settings.getValue(op))
            }
            INDICATOR -> answerIndicator(p)
            PROGRAM -> {
                // Offset and whole length, then the piece; the last piece is padded past the end.
                val offset = ByteUtil.toInt(p.copyOfRange(1, 5))
                val total = ByteUtil.toInt(p.copyOfRange(5, 9))
                if (offset == 0 || firmware.size != total) {
                    firmware = ByteArray(total)
                    firmwareReceived.clear()
                    flashWritten = 0
                    restarted = false
                }
                val end = minOf(total, offset + p.size - 9)
                p.copyInto(firmware, offset, 9, 9 + end - offset)
                firmwareReceived.set(offset, end)
                OK to byteArrayOf(p[0])
            }
            PROGRAM_STATE -> OK to byteArrayOf(p[0], upgradeState().toByte())
            else -> error(UNDEFINED_FUNCTION, 0, p)
        }
    }

    /**
     * The upgrade's state at each query: 2 (failed) without the whole program or when it does not
     * fit the flash; else the module writes FLASH_PER_QUERY more bytes of it and answers 0 (writing)
     * until it is all written, then restarts on it (its software version is the text in the
     * program's first 32 bytes) and answers 1 (complete).
     */
    private fun upgradeState(): Int {
        if (restarted) return 1
        if (firmware.isEmpty() || firmwareReceived.cardinality() < firmware.size || firmware.size > flashSize) return 2
        flashWritten = minOf(firmware.size, flashWritten + FLASH_PER_QUERY)
        if (flashWritten < firmware.size) return 0
        softwareVersion = ByteUtil.toText(firmware.copyOf(32))
        restarted = true
        return 1
    }

    /**
     * Indicator: type 1 answers a query with long light and each light (number, on, colour); type 2
     * sets one light and type 3 long light, each answered with what is now set.
     */
    private fun answerIndicator(p: ByteArray): Pair<Int, ByteArray> {
        val type = p.getOrNull(1)?.toInt() ?: 1
        val body = when (type) {
            1 -> listOf(1, if (longLight) 1 else 0) +
                indicators.keys.sorted().flatMap { listOf(it) + indicators.getValue(it).toList() }
            2 -> {
                val light = p[2].toInt()
                if (light !in indicators) return error(RANGE_ERROR, 0, p)
                indicators[light] = intArrayOf(p[3].toInt(), p[4].toInt() and 0xFF)
                listOf(2, light) + indicators.getValue(light).toList()
            }
            3 -> {
                longLight = p[2].toInt() != 0
                listOf(3, if (longLight) 1 else 0)
            }
            else -> return error(UNDEFINED_FUNCTION, 0, p)
        }
        return OK to byteArrayOf(p[0]) + body.map { it.toByte() }.toByteArray()
    }

    /** Function code 0x50: opcode, sub-code, status (none for base grey), then the value. */
    private fun answerTemperature(p: ByteArray): Pair<Int, ByteArray> {
        val op = p[0].toInt() and 0xFF
        val value = temperature[op] ?: return error(UNDEFINED_FUNCTION, 0x50, p)
        val head = if (op == BASE_GRAY) p.copyOf(2) else p.copyOf(2) + OK.toByte()
        return OK to head + ByteUtil.toBytes(value)
    }

    /** An error reply keeps what Inpacket needs to tell the command: opcode, sub-code, status. */
    private fun error(code: Int, fc: Int, p: ByteArray): Pair<Int, ByteArray> = code to when (fc) {
        0x00 -> p.copyOf(1)
        0x50 -> p.copyOf(2) + code.toByte()
        else -> ByteArray(0)
    }

    private fun isHead(i: Int) = (0 until 4).all { input[i + it] == MARKER[it] && input[i + 32 + it] == MARKER[it] }

    companion object {
        private const val HEAD = 64
        private val MARKER = "BHHU".toByteArray()
        private const val OK = 0
        private const val RANGE_ERROR = 3
        private const val CHECKSUM_ERROR = 4
        private const val UNDEFINED_FUNCTION = 6
        private const val FLASH_PER_QUERY = 32 * 1024

        // Function codes
        private const val SAVE = 0x01
        private const val RESTART = 0x02
        private const val SERIAL = 0x04
        private const val VERSION = 0x05
        private const val GAIN_MODE = 0x0A
        private const val FFC_MODE = 0x0B
        private const val FFC = 0x0C
        private const val FFC_TIME = 0x0D
        private const val COLOR = 0x10
        private const val CONFIG_OR_BUILD = 0x20
        private const val GAIN_AUTO = 0x3E
        private const val LIGHT = 0x55
        private const val SHARPNESS = 0xE3

        // Opcodes under function code 0
        private const val NOISE_2D = 0x03
        private const val NOISE_3D = 0x04
        private const val FOCLEN = 0x15
        private const val PROGRAM = 0x22
        private const val PROGRAM_STATE = 0x2B
        private const val LCE = 0x2C
        private const val CONTRAST = 0x2D
        private const val IMAGE_MODE = 0x88
        private const val INDICATOR = 0x89
        private const val INIT = 0xFA
        private const val BASE_GRAY = 0x8D

        /** The phone's USB host, where the module plugs in. */
        fun host(context: Context): UsbHostManager = Shadow.extract(context.getSystemService(Context.USB_SERVICE))

        private fun configuration() = UsbConfiguration(1, "module", 0x80, 250).apply {
            setInterfaces(arrayOf(UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0).apply {
                setEndpoints(arrayOf(
                    UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                    UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)
                ))
            }))
        }

        private fun crc(bytes: ByteArray, from: Int, length: Int): Int {
            var crc = 0
            for (i in from until from + length) {
                crc = ((crc shl 8) xor CrcTableUtils.gCrcTable[((crc shr 8) xor bytes[i].toInt()) and 0xFF]) and 0xFFFF
            }
            return crc
        }

        private fun be16(bytes: ByteArray, at: Int) =
            ((bytes[at].toInt() and 0xFF) shl 8) or (bytes[at + 1].toInt() and 0xFF)

        private fun put16(bytes: ByteArray, at: Int, value: Int) {
            bytes[at] = (value shr 8).toByte()
            bytes[at + 1] = value.toByte()
        }

        private fun le16(value: Int) = byteArrayOf(value.toByte(), (value shr 8).toByte())

        private fun text(value: String) = value.toByteArray().copyOf(32)
    }
}
