/*
 * Drives one CDC serial interface over the UsbDeviceConnection that open receives and close
 * closes. Every other call looks up that stored connection and throws IOException when it is
 * missing, so open must come first. Writes are synchronous bulk transfers cut into pieces, and
 * reads queue the single UsbRequest and block in requestWait. After close the port holds no
 * connection and can be opened again.
 */
package com.bralatro.usb.driver

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbRequest
import java.io.IOException
import java.nio.ByteBuffer

/**
 * One serial port of a module: its interface's bulk OUT endpoint for writes and bulk IN endpoint
 * for reads, the line set up by CDC class requests on the interface (line coding, DTR and RTS).
 * Reads go through a UsbRequest, which completes with whatever one transfer from the module brings;
 * close cancels it, so a read waiting in another thread returns.
 */
class UsbSerialPort(val device: UsbDevice, private val usbInterface: UsbInterface) {
    private var connection: UsbDeviceConnection? = null
    private var readEndpoint: UsbEndpoint? = null
    private var writeEndpoint: UsbEndpoint? = null
    private var readRequest: UsbRequest? = null
    /**
     * SET_CONTROL_LINE_STATE sets DTR and RTS together, so each setter keeps its own flag and
     * resends the other's last value.
     */
    private var dtr = false
    private var rts = false

    /** Claims the interface on connection and gets ready to read; close gives both back. */
    @Throws(IOException::class)
    fun open(connection: UsbDeviceConnection) {
        if (this.connection != null) throw IOException("Already open")
        // force is true, so a kernel driver bound to the interface is detached when the interface
        // is claimed.
        if (!connection.claimInterface(usbInterface, true)) {
            throw IOException("Could not claim interface ${usbInterface.id}")
        }
        for (i in 0 until usbInterface.endpointCount) {
            val endpoint = usbInterface.getEndpoint(i)
            if (endpoint.type != UsbConstants.USB_ENDPOINT_XFER_BULK) continue
            // When there are several bulk endpoints in one direction, the last one found is used.
            if (endpoint.direction == UsbConstants.USB_DIR_IN) readEndpoint = endpoint else writeEndpoint = endpoint
        }
        val request = UsbRequest()
        // The connection is stored only after the request is ready, so a failed open leaves the
        // port closed and open can be tried again.
        if (!request.initialize(connection, readEndpoint)) {
            connection.releaseInterface(usbInterface)
            throw IOException("Could not start reading")
        }
        readRequest = request
        this.connection = connection
    }

    /** Baud rate, data bits, stop bits (1 or 2) and parity, sent as the CDC line coding. */
    @Throws(IOException::class)
    fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int) {
        // Example: 115200 baud with 8 data bits, one stop bit and PARITY_NONE gives 00 C2 01 00 00
        // 00 08. Any stopBits other than 2 is sent as code 0.
        val coding = byteArrayOf(
            baudRate.toByte(), (baudRate shr 8).toByte(), (baudRate shr 16).toByte(), (baudRate shr 24).toByte(),
            if (stopBits == 2) 2 else 0, parity.toByte(), dataBits.toByte()
        )
        control(SET_LINE_CODING, 0, coding)
    }

    @Throws(IOException::class)
    fun setDTR(value: Boolean) {
        dtr = value
        // Bit 0 is DTR and bit 1 is RTS: DTR on with RTS off sends 1, and both on send 3.
        control(SET_CONTROL_LINE_STATE, (if (dtr) 1 else 0) or (if (rts) 2 else 0), null)
    }

    @Throws(IOException::class)
    fun setRTS(value: Boolean) {
        rts = value
        control(SET_CONTROL_LINE_STATE, (if (dtr) 1 else 0) or (if (rts) 2 else 0), null)
    }

    /** Writes all of src, in pieces the host takes in one bulk transfer. */
    @Throws(IOException::class)
    fun write(src: ByteArray, timeout: Int) {
        val connection = connection ?: throw IOException("Not open")
        var offset = 0
        while (offset < src.size) {
            // Example: 40000 bytes go out as 16384, 16384 and 7232. A short write only moves
            // offset, and the rest follows in the next pass.
            val length = minOf(src.size - offset, MAX_TRANSFER)
            val written = connection.bulkTransfer(writeEndpoint, src, offset, length, timeout)
            if (written < 0) throw IOException("Error writing ${src.size - offset} bytes at offset $offset")
            offset += written
        }
    }

    /**
     * Waits for the next transfer from the module and puts it at the start of dest; returns its
     * length, 0 when close cancelled the wait.
     */
    @Throws(IOException::class)
    fun read(dest: ByteArray): Int {
        val connection = connection ?: throw IOException("Not open")
        val buffer = ByteBuffer.wrap(dest)
        // At most MAX_TRANSFER bytes are asked for even when dest is larger; the count returned is
        // the buffer's position once the request completes.
        if (readRequest?.queue(buffer, minOf(dest.size, MAX_TRANSFER)) != true) {
            throw IOException("Queueing USB request failed")
        }
        // requestWait blocks until a request queued on this connection completes; null means the
        // wait failed.
        connection.requestWait() ?: throw IOException("Waiting for USB request failed")
        return buffer.position()
    }

    @Throws(IOException::class)
    fun close() {
        val connection = connection ?: throw IOException("Already closed")
        // Cleared first, so a second close throws "Already closed" and later reads and writes fail
        // as not open.
        this.connection = null
        readRequest?.cancel()
        readRequest?.close()
        readRequest = null
        connection.releaseInterface(usbInterface)
        connection.close()
    }

    private fun control(request: Int, value: Int, data: ByteArray?) {
        val connection = connection ?: throw IOException("Not open")
        val result = connection.controlTransfer(
            REQUEST_TYPE, request, value, usbInterface.id, data, data?.size ?: 0, CONTROL_TIMEOUT
        )
        if (result < 0) throw IOException("Control request $request failed: $result")
    }

    companion object {
        const val PARITY_NONE = 0

        // CDC class request to the interface, and its requests for the line
        private const val REQUEST_TYPE = 0x21
        private const val SET_LINE_CODING = 0x20
        private const val SET_CONTROL_LINE_STATE = 0x22
        /**
         * The number of milliseconds each control transfer may take.
         */
        private const val CONTROL_TIMEOUT = 5000
        // Hosts before Android 9 take at most 16 KiB in one request.
        private const val MAX_TRANSFER = 16384
    }
}
