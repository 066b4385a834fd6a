/*
 * Connects to a USB serial device chosen through EventCenter's device config, talks to a camera
 * module with one request in flight at a time, and republishes the decoded replies. Outgoing
 * packets wait in sendQueue and only its head goes out: enqueueData writes it when the queue was
 * empty, each parsed reply removes a head of the same type and writes the next one, and a 3-second
 * timer rewrites the head when the line has gone quiet. Bytes from SerialIoManager arrive in
 * onNewData, are joined into whole frames using pendingData, and then reach unpacketData. There,
 * temperature-related replies update EventCenter's temp set data, INIT replies drive polling or
 * calibration, other successes go to EventBus, and failures raise a toast and an error event.
 * Connecting needs a device config with a real baud rate plus USB permission; disconnect stops the
 * reader, clears the queue and closes the port.
 */
package com.bralatro.usbinfo.activity

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.bralatro.modulebase.R
import com.bralatro.modulebase.event.InpacketErrorEvent
import com.bralatro.modulebase.event.InpacketEvent
import com.bralatro.usb.driver.UsbSerialPort
import com.bralatro.usb.driver.UsbSerialProber
import com.bralatro.usb.usb.Inpacket as InPacket
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.packet.ResponseStatus
import com.bralatro.usb.usb.packet.common.GetDeviceInitStateInpacket
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.bralatro.usb.usb.packet.temp.GetTempBaseGrayInPacket
import com.bralatro.usb.usb.packet.temp.GetTempGainModeInPacket
import com.bralatro.usb.usb.USBMessageType as PacketType
import com.bralatro.usb.usb.PacketUtils
import com.bralatro.usb.usb.UsbPermission as PermissionState
import serial.SerialIoManager
import event.EventCenter
import state.UsbDeviceData
import util.DebugConfig
import util.AppLogger as DebugLog
import util.NetworkFormatter
import util.ToastUtils as ToastUtil

/**
 * Acts as the SerialIoManager listener, so the reader thread delivers bytes to onNewData and
 * failures to onRunError.
 */
class CameraService : LifecycleService(), SerialIoManager.Listener {
    /**
     * Gives clients bound in the same process the service instance itself, so they can call
     * enqueueData directly.
     */
    inner class LocalBinder : Binder() {
        val service: CameraService
            get() = this@CameraService
    }

    /**
     * The same action string builds both the permission PendingIntent in connectUsb and the
     * IntentFilter in registerReceivers, so the two must stay equal.
     */
    private val permissionAction = "USBSERVICE.GRANT_USB"
    /**
     * Milliseconds allowed for each UsbSerialPort.write.
     */
    private val writeTimeout = 2000

    private var usbSerialPort: UsbSerialPort? = null
    /**
     * Becomes true only after the port is open and the reader has started; serviceSendData checks
     * it and disconnect clears it.
     */
    private var connected = false
    /**
     * Holds the bytes received so far of a frame whose first chunk arrived incomplete.
     */
    private var pendingData: ByteArray? = null
    private var retryTimer: Timer? = null
    /**
     * Refreshed on every write attempt and every reassembled frame; the retry timer measures idle
     * time from it.
     */
    private var lastReceiveTime: Long = 0

    /**
     * These three come from EventCenter.deviceConfig; baudRate stays -1 until a config arrives,
     * and connectUsb does nothing while it is -1.
     */
    private var deviceId = 0
    private var portNum = 0
    private var baudRate = -1

    /**
     * A permission request is made only while this is Unknown; it becomes Requested while the
     * system dialog is open, then Granted or Denied from the broadcast. disconnect does not reset
     * it, so after a denial no new request is shown.
     */
    private var connectState = PermissionState.Unknown
    private var usbIoManager: SerialIoManager? = null

    private lateinit var mBroadcastReceiver: BroadcastReceiver
    private lateinit var binder: LocalBinder
    private lateinit var mContext: Context

    // 消息队列
    private val sendQueue: LinkedBlockingQueue<ByteArray> = LinkedBlockingQueue()

    /**
     * 发送初始化数据给机芯
     */
    private fun sendInitialCalibration() {
        // If the queue was empty, only the first of these ten is written now; the rest go out one
        // at a time as each reply removes the head in unpacketData, which has a branch for each
        // reply type.
        enqueueData(SendPacketUtil.getTempCompensationData())
        enqueueData(SendPacketUtil.getTempGainMode())
        enqueueData(SendPacketUtil.getGrayDiffTable())
        enqueueData(SendPacketUtil.getBaseGray())
        enqueueData(SendPacketUtil.getRadiometrySetMsg())
        enqueueData(SendPacketUtil.getRadioMetryOptions())
        enqueueData(SendPacketUtil.getTecHighData())
        enqueueData(SendPacketUtil.getCurrentTecCoef())
        enqueueData(SendPacketUtil.getFocLen())
        enqueueData(SendPacketUtil.getDistanceCompensationBParam())
    }

    /**
     * LifecycleService's onBind must still run so the lifecycle observers see the start event;
     * each bind creates a fresh LocalBinder.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        binder = LocalBinder()
        return binder
    }

    private fun registerReceivers() {
        // Stores the grant result and retries the connection; with Denied, connectUsb finds no
        // connection and a state other than Unknown, so it shows a failure toast instead of asking
        // again.
        mBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (permissionAction == intent.action) {
                    connectState = if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false
                        )
                    ) {
                        PermissionState.Granted
                    } else {
                        PermissionState.Denied
                    }
                    connectDevice()
                }
            }
        }

        // 监听USB权限改变
        EventCenter.connectState().observe(this) {
            // Both observers are tied to this service's lifecycle; a false connect state closes
            // the port and drops every queued packet.
            if (it == false) {
                disconnect()
            }
        }

        // Each new config replaces the target device and reconnects; connectUsb closes any
        // previous port before opening the new one.
        EventCenter.deviceConfig().observe(this) {
            deviceId = it.deviceId
            portNum = it.portNum
            baudRate = it.baudRate
            connectDevice()
        }

        // The permission PendingIntent names this package explicitly, so the receiver can be
        // registered as not exported on API 33 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                mContext, mBroadcastReceiver, IntentFilter(permissionAction),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            mContext.registerReceiver(mBroadcastReceiver, IntentFilter(permissionAction))
        }
    }

    private fun postInPacketEvent(inPacket: InPacket) {
        EventBus.getDefault().post(InpacketEvent(inPacket))
    }

    //写
    private fun serviceSendData(data: ByteArray) {
        // Sending while not connected calls disconnect, which empties the whole queue, so every
        // pending request is dropped, not only this one.
        if (connected) {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Stamping the time at the write means the retry timer counts 3 seconds from
                    // the last send as well as the last receive.
                    lastReceiveTime = System.currentTimeMillis()
                    // A failed write is only logged; the packet stays at the queue head, so the
                    // timer will try it again.
                    usbSerialPort!!.write(data, writeTimeout)
                } catch (e: Exception) {
                    DebugLog.log("DanaRiver sendData: $e")
                }
            }
        } else {
            disconnect()
            DebugLog.log("未连接，无法发送")
        }
    }

    /**
     * Raises RTS and DTR on the opened port; when DebugConfig is enabled, it then queues the
     * calibration reads. An IOException from the line control skips them.
     */
    private fun setCommand() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                usbSerialPort!!.setRTS(true)
                usbSerialPort!!.setDTR(true)
                DebugLog.log("DanaRiver usbSerialPort 4 ")
                if (DebugConfig.enabled) {
                    sendInitialCalibration()
                }
            } catch (e: IOException) {
                DebugLog.log("DanaRiver usbSerialPort 5 ")
            }
        }
    }

    /**
     * Replaces any earlier Timer, first checking after 3000 ms and then every 3000 ms. Example:
     * the head is written just after scheduling, so at the first tick less than 3000 ms have
     * passed, and the first resend comes at the second tick, about 6 s after sending.
     */
    private fun restartRetryTimer() {
        retryTimer?.cancel()
        retryTimer = Timer()
        retryTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (sendQueue.size > 0) {
                    if (System.currentTimeMillis() - lastReceiveTime > 3000) {
                        // The head is rewritten but not removed; it leaves the queue only through
                        // a matching reply in unpacketData or through disconnect.
                        sendQueue.peek()?.let {
                            bytesToHex(it)?.let { hex -> DebugLog.log("消息队列", "消息重发$hex") }
                            serviceSendData(it)
                        }
                    }
                }
            }
        }, 3000L, 3000L)
    }

    /**
     * 接收数据
     */
    private fun unpacketData(data: ByteArray) {
        //收到数据，保存最后的接收时间
        lastReceiveTime = System.currentTimeMillis()
        bytesToHex(data)?.let { DebugLog.log("接收到的USB数据（完整）", it) }
        // The raw frame is unpacked before parsing; both forms are logged as hex.
        val dataBuf = PacketUtils.unpackData(data)
        bytesToHex(dataBuf)?.let { DebugLog.log("接收到的USB数据（解析）", it) }
        val mInPacket = InPacket(dataBuf)
        // When the queue is empty the reply is dropped before the dispatch below, so no event or
        // toast is produced for it.
        val cachePacket: ByteArray? = sendQueue.peek()
        if (cachePacket == null) {
            DebugLog.log("消息队列", "队列中数据处理完毕，这条是重复发送的数据返回")
            //如果没有要发送的数据，就不做它
            return
        } else {
            // The queued request is unpacked and parsed the same way, only to read its msgType for
            // the match below.
            val cacheInPacket = InPacket(true, PacketUtils.unpackData(cachePacket))
            // A reply of the same type, or one whose type could not be identified, completes the
            // head request; any other type leaves the head in place.
            if (cacheInPacket.msgType == mInPacket.msgType || mInPacket.msgType == PacketType.UNKNOWN) {
                DebugLog.log("消息队列", "移除数据")
                sendQueue.poll()
            } else {
                DebugLog.log("消息队列", "消息类型cachePacket：${cacheInPacket.msgType},mInPacket:${mInPacket.msgType}")
            }
        }
        // The head is written again whether or not it was removed, so a reply of another type
        // makes the same request go out at once.
        val data: ByteArray? = sendQueue.peek()
        if (data != null) {
            DebugLog.log("消息队列", "数据接收结束，再次发送数据")
            serviceSendData(data)
        } else {
            DebugLog.log("消息队列", "队列中数据发送完毕")
        }
        when {
            // Each temperature branch below reads the shared temp set data, changes one field and
            // posts the whole object back, so the other fields keep their latest values.
            mInPacket.isSuccess() -> {
                when (mInPacket.msgType) {
                    PacketType.Temp_CompensationData -> {
                        val edit = EventCenter.tempSetData()
                        edit.setCompensationData(mInPacket.content)
                        EventCenter.postTempSetData(edit)
                    }

                    PacketType.Temp_GainMode -> {
                        // Gain mode and base gray replies are decoded into their own packet types
                        // first; the other branches store the raw content.
                        val gainModeData = GetTempGainModeInPacket(mInPacket.content)
                        val edit = EventCenter.tempSetData()
                        edit.setGainMode(gainModeData.gainMode)
                        EventCenter.postTempSetData(edit)
                    }

                    PacketType.Temp_BaseGray -> {
                        val baseGrayData = GetTempBaseGrayInPacket(mInPacket.content)
                        val edit = EventCenter.tempSetData()
                        edit.setBaseGray(baseGrayData.baseGray)
                        EventCenter.postTempSetData(edit)
                    }

                    PacketType.Temp_GrayDiffTable -> {
                        val edit = EventCenter.tempSetData()
                        edit.setGrayDiffTable(mInPacket.content)
                        EventCenter.postTempSetData(edit)
                    }

                    PacketType.Temp_radiometrySetMsg -> {
                        val edit = EventCenter.tempSetData()
                        edit.setRadiometrySetMsg(mInPacket.content)
                        EventCenter.postTempSetData(edit)
                    }

                    PacketType.Temp_RadioMetryOptions -> {
                        val edit = EventCenter.tempSetData()
                        edit.setRadioMetryOptions(mInPacket.content)
                        EventCenter.postTempSetData(edit)
                    }

                    PacketType.Temp_TecHigh -> {
                        val edit = EventCenter.tempSetData()
                        edit.setTecHigh(mInPacket.content)
                        EventCenter.postTempSetData(edit)
                    }

                    PacketType.Temp_CurrentTecCoef -> {
                        val edit = EventCenter.tempSetData()
                        edit.setCurrentTecCoef(mInPacket.content)
                        EventCenter.postTempSetData(edit)
                    }

                    PacketType.Temp_DistanceB -> {
                        val edit = EventCenter.tempSetData()
                        edit.setDistanceB(mInPacket.content)
                        EventCenter.postTempSetData(edit)
                    }

                    PacketType.FOCLEN -> {
                        val edit = EventCenter.tempSetData()
                        edit.setFocLen(mInPacket.content)
                        EventCenter.postTempSetData(edit)
                    }

                    // Any state other than 0 counts as ready and starts the calibration reads when
                    // DebugConfig is enabled.
                    PacketType.INIT -> {
                        val initState = GetDeviceInitStateInpacket(mInPacket.content)
                        DebugLog.log("机芯初始化状态" + initState.state)
                        if (initState.state == 0) {
                            // The 100 ms wait runs in a coroutine, so the reader thread that
                            // called onNewData is not held up.
                            lifecycleScope.launch(Dispatchers.IO) {
                                //这里延迟100毫秒，然后再次发送指令
                                delay(100)
                                enqueueData(SendPacketUtil.getInitState())
                            }
                        } else {
                            if (DebugConfig.enabled) {
                                sendInitialCalibration()
                            }
                        }
                    }

                    else -> {
                        // Successful replies of any other type reach subscribers as an
                        // InpacketEvent.
                        postInPacketEvent(mInPacket)
                    }
                }
            }

            else -> {
                // Each listed status shows its own message; CAM_ALGORITHM_ERROR and unlisted
                // statuses show none, but every failed reply still reaches postInPacketError.
                when (mInPacket.status) {
                    ResponseStatus.CAM_NOT_READY -> {
                        ToastUtil.showToast(R.string.movement_not_ready)
                    }

                    ResponseStatus.CAM_RANGE_ERROR -> {
                        ToastUtil.showToast(R.string.parameter_range_error)
                    }

                    ResponseStatus.CAM_CHECKSUM_ERROR -> {
                        ToastUtil.showToast(R.string.verification_error)
                    }

                    ResponseStatus.CAM_UNDEFINED_PROCESS_ERROR -> {
                        ToastUtil.showToast(R.string.unknown_processing_code)
                    }

                    ResponseStatus.CAM_UNDEFINED_FLIR_FUNCTION_ERROR -> {
                        ToastUtil.showToast(R.string.unknown_movement_communication_protocol_command_code)
                    }

                    ResponseStatus.CAM_TIMEOUT_ERROR -> {
                        ToastUtil.showToast(R.string.timeout)
                    }

                    ResponseStatus.CAM_BYTE_COUNT_ERROR -> {
                        ToastUtil.showToast(R.string.byte_count_error)
                    }

                    ResponseStatus.CAM_UNDEFINED_DAHUA_FUNCTION_ERROR -> {
                        ToastUtil.showToast(R.string.unknown_movement_communication_extension_protocol_command_code)
                    }

                    ResponseStatus.CAM_CFG_ERROR -> {
                        ToastUtil.showToast(R.string.configuration_operation_error)
                    }

                    ResponseStatus.CAM_FLASH_ERROR -> {
                        ToastUtil.showToast(R.string.flash_operation_error)
                    }

                    ResponseStatus.CAM_UART_ERROR -> {
                        ToastUtil.showToast(R.string.serial_port_operation_error)
                    }

                    ResponseStatus.CAM_ALGORITHM_ERROR -> {
                    }

                    ResponseStatus.CAM_MEMORY_ERROR -> {
                        ToastUtil.showToast(R.string.memory_operation_error)
                    }
                }
                postInPacketError(mInPacket)
            }
        }
    }

    /**
     * Finds the configured device, probes a serial driver, gets permission or a connection, then
     * opens and configures the port and starts the reader.
     */
    private suspend fun connectUsb() {
        if (baudRate == -1) return

        val manager = mContext.getSystemService(USB_SERVICE) as UsbManager

        DebugLog.log("DanaRiver devices 1: " + NetworkFormatter.toJsonString(manager.deviceList))
        DebugLog.log(
            "DanaRiver devices 2: " + NetworkFormatter.toJsonString(
                manager.deviceList.values
            )
        )
        var usbDevice: UsbDevice? = null
        // If several devices share the id, the last one in the list is kept.
        for (device in manager.deviceList.values) {
            DebugLog.log("DanaRiver devices 3: " + device.deviceId)
            if (device.deviceId == deviceId) {
                usbDevice = device
            }
        }

        DebugLog.log("DanaRiver devices 4: " + manager.deviceList.values.size)
        if (usbDevice == null) return

        // With no driver, or a port index past the end (for example portNum 2 when the driver has
        // 2 ports, indices 0 and 1), it returns without touching the current connection.
        val driver = UsbSerialProber.getDefaultProber().probeDevice(usbDevice) ?: return
        if (driver.ports.size <= portNum) return

        // The port opened before, if any, is closed and its reader stopped before it is replaced.
        disconnect().join()
        usbSerialPort = driver.ports.get(portNum)

        // openDevice gives null when the app lacks permission for the device or the open fails.
        val connection = manager.openDevice(driver.device)
        // The permission dialog is requested only once; the broadcast receiver then calls
        // connectDevice, which runs this method again.
        if ((connection == null
                    && connectState == PermissionState.Unknown
                    && !manager.hasPermission(driver.device))
        ) {
            DebugLog.log("DanaRiver usbSerialPort 0 ")
            connectState = PermissionState.Requested
            val usbPermissionIntent = Intent(permissionAction).apply {
                `package` = mContext.packageName
            }
            // FLAG_MUTABLE is needed because the system adds EXTRA_PERMISSION_GRANTED to this
            // intent before delivering it.
            val intent = PendingIntent.getBroadcast(
                mContext,
                0,
                usbPermissionIntent,
                PendingIntent.FLAG_MUTABLE
            )
            manager.requestPermission(driver.device, intent)
            return
        }

        // The toast tells a missing permission apart from a failure to open.
        if (connection == null) {
            ToastUtil.showToast(
                if (!manager.hasPermission(driver.device)) "connection failed: permission denied"
                else "connection failed: open failed"
            )
            return
        }

        try {
            DebugLog.log("DanaRiver usbSerialPort 1 ")
            usbSerialPort!!.open(connection)
            try {
                DebugLog.log("DanaRiver usbSerialPort 2 ")
                // Sets 8 data bits, 1 stop bit and no parity; drivers that cannot set parameters
                // throw UnsupportedOperationException, which is ignored so the port still opens.
                usbSerialPort!!.setParameters(baudRate, 8, 1, UsbSerialPort.PARITY_NONE)
            } catch (e: UnsupportedOperationException) {
            }
            // The reader thread starts here and calls back this service for every chunk and for a
            // fatal error.
            usbIoManager = SerialIoManager(usbSerialPort!!, this).apply {
                start()
            }
            // connected is set before the device data and file descriptor are posted, so listeners
            // that send at once are not refused.
            connected = true
            EventCenter.postUsbDeviceData(
                UsbDeviceData(
                    usbDevice, connection.fileDescriptor
                )
            )
            setCommand()
        } catch (e: Exception) {
            DebugLog.log("DanaRiver usbSerialPort 3 ")
            disconnect()
        }
    }

    /**
     * Each call runs connectUsb in its own coroutine on the IO dispatcher.
     */
    private fun connectDevice() {
        lifecycleScope.launch(Dispatchers.IO) {
            connectUsb()
        }
    }

    /**
     * Cancels retries, drops any partial frame and the queue, and detaches the listener before
     * stopIo so no further onNewData or onRunError arrives. connectState is left as it is. It starts
     * even when the service is being destroyed, so the port is closed then too.
     */
    private fun disconnect(): Job {
        return lifecycleScope.launch(Dispatchers.IO, CoroutineStart.ATOMIC) {
            retryTimer?.cancel()
            // Clearing pendingData stops a half-received frame from being joined to bytes from the
            // next connection.
            pendingData = null
            connected = false
            sendQueue.clear()
            usbIoManager?.apply {
                setListener(null)
                stop()
            }

            try {
                // Close errors are only logged; usbSerialPort keeps its old reference until the
                // next connectUsb replaces it.
                usbSerialPort?.close()
            } catch (e: IOException) {
                DebugLog.log("DanaRiver disconnect: $e")
            }
        }
    }

    /**
     * 发送错误事件
     */
    protected fun postInPacketError(mInpacket: InPacket) {
        // Posted for every failed reply, after any toast for its status.
        EventBus.getDefault().post(InpacketErrorEvent(mInpacket))
    }

    /**
     * 向队列中添加数据
     *
     * @param byte 发送的数据
     */
    fun enqueueData(byte: ByteArray) {
        // Public entry point for sending; callers only queue packets, and replies come back
        // through EventBus or EventCenter.
        DebugLog.log("消息队列", "添加数据")
        //向队列中添加数据
        sendQueue.offer(byte)
        // A size of 1 after the offer means the queue was empty, so this packet is written now and
        // the timer restarted. Example: with one request still waiting, a second one raises the
        // size to 2 and waits until a reply removes the first.
        if (sendQueue.size == 1) {
            //说明是第一次发送
            //启动定时器
            restartRetryTimer()
            serviceSendData(byte)
            DebugLog.log("消息队列", "发送数据")
        } else {
            //缓存，等待发送
            DebugLog.log("消息队列", "缓存数据,等待发送")
        }
    }

    /**
     * Runs on the SerialIoManager thread. Example: a frame split into three chunks sets
     * pendingData on the first chunk, grows it on the second and is parsed on the third.
     */
    override fun onNewData(data: ByteArray) {
        bytesToHex(data)?.let { Log.i("接收到的USB数据（单次）", it) }
        // 判断是否是第一帧数据
        if (PacketUtils.isFirstData(data)) {
            // A new first chunk throws away any unfinished frame held from before.
            pendingData = null
            if (PacketUtils.isCompleteData(data)) {
                // 完整帧数据，直接解析
                DebugLog.log("解析第一帧完整数据", "")
                unpacketData(data)
            } else {
                // 不完整的第一帧数据
                pendingData = data
            }
        } else {
            // 不是第一帧数据，检查是否有缓存数据
            pendingData?.let { cachedData ->
                // 拼接数据并检查
                val newData = cachedData + data
                if (PacketUtils.isCompleteData(newData)) {
                    DebugLog.log("解析拼接包数据", "")
                    unpacketData(newData)
                    pendingData = null
                } else {
                    pendingData = newData
                }
            } ?: run {
                DebugLog.log("没有缓存数据，丢弃当前数据包", "")
            }
        }
    }

    /**
     * 将字节数组转换为16进制字符串
     */
    private fun bytesToHex(bytes: ByteArray): String? {
        // Returns a string every time; for example the bytes 0x0A and 0xFF give "0AFF", each byte
        // as two uppercase hex digits.
        val sb: StringBuilder = StringBuilder()
        for (b in bytes) {
            // 将每个字节转换为两位十六进制数
            val hexString = String.format("%02X", b)
            sb.append(hexString)
        }
        return sb.toString()
    }

    /**
     * A reader failure closes the port; no reconnect happens until a new device config or
     * permission broadcast arrives.
     */
    override fun onRunError(e: Exception) {
        disconnect()
    }

    /**
     * The receivers and observers are registered once here and rely on mContext, so it must be set
     * first.
     */
    override fun onCreate() {
        super.onCreate()
        mContext = baseContext
        registerReceivers()
    }

    /**
     * The receiver is unregistered before teardown; disconnect still runs after the lifecycle
     * scope is being cancelled.
     */
    override fun onDestroy() {
        mContext.unregisterReceiver(mBroadcastReceiver)
        disconnect()
        super.onDestroy()
    }
}
