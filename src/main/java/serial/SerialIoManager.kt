/*
 * Runs a read loop on its own thread and copies each non-empty read to the current listener until
 * stop or an error. The listener can be swapped or cleared at any time, and reads that arrive
 * while it is null are dropped.
 */
package serial

import com.bralatro.usb.driver.UsbSerialPort

/**
 * Reads a port on a thread of its own and hands each read to the listener; a failed read, unless
 * stop asked for it, ends the loop and goes to onRunError.
 */
class SerialIoManager(private val port: UsbSerialPort, @Volatile private var listener: Listener?) : Runnable {

    interface Listener {
        fun onNewData(data: ByteArray)
        fun onRunError(e: Exception)
    }

    @Volatile
    private var running = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun start() {
        running = true
        Thread(this, "SerialIoManager").start()
    }

    /** The loop ends after the read in progress; closing the port ends that read. */
    fun stop() {
        running = false
    }

    override fun run() {
        val buffer = ByteArray(READ_BUFFER_SIZE)
        try {
            while (running) {
                val length = port.read(buffer)
                // The buffer is reused for every read, so the listener gets a copy of only the
                // bytes just read.
                if (length > 0) listener?.onNewData(buffer.copyOf(length))
            }
        } catch (e: Exception) {
            // An error after stop, such as the one caused by closing the port, is not reported.
            if (running) listener?.onRunError(e)
        }
        // Cleared so that a loop ended by an error also shows as stopped.
        running = false
    }

    companion object {
        private const val READ_BUFFER_SIZE = 16384
    }
}
