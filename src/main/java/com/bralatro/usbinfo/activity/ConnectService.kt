/*
 * Opens a USB serial link to a chosen device and port, sends command packets one at a time from a
 * bounded queue, and rebuilds replies from the raw bytes the serial reader delivers. Device config
 * events from EventCenter start connectDevice, which runs openUsbPort on a single-threaded
 * dispatcher. If the device needs permission, the request's broadcast answer starts the connect
 * again. The head of msgQueue is the message in flight: a matching reply removes it and sends the
 * next one, and a timer resends it after three seconds with no traffic. Successful
 * temperature-setting replies update EventCenter.tempSetData, other successful replies and all
 * failures go to EventBus, and disconnect clears the queue and closes the port.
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
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.bralatro.modulebase.R
import com.bralatro.modulebase.event.InpacketErrorEvent
import com.bralatro.modulebase.event.InpacketEvent
import com.bralatro.usb.driver.UsbSerialPort
import com.bralatro.usb.driver.UsbSerialProber
import com.bralatro.usb.usb.Inpacket
import com.bralatro.usb.usb.PacketUtils
import com.bralatro.usb.usb.USBMessageType
import com.bralatro.usb.usb.UsbPermission
import com.bralatro.usb.usb.packet.ResponseStatus
import com.bralatro.usb.usb.packet.temp.GetTempBaseGrayInPacket
import com.bralatro.usb.usb.packet.temp.GetTempGainModeInPacket
import util.AppLogger
import util.ToastUtils
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import event.EventCenter
import state.UsbDeviceData
import serial.SerialIoManager
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingQueue

/**
 * SerialIoManager delivers received bytes to onNewData and read failures to onRunError; bound
 * clients reach sendData through LocalBinder.
 */
class ConnectService : LifecycleService(), SerialIoManager.Listener {

    inner class LocalBinder : Binder() {
        /**
         * Hands clients the service instance itself, so they call its public methods directly
         * instead of through messages.
         */
        fun getService(): ConnectService = this@ConnectService
    }

    private var binder: LocalBinder? = null

    private lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * deviceId picks the attached UsbDevice and portNum picks the port index on its driver; both
     * are set from deviceConfig events before each connect.
     */
    private var deviceId: Int = 0
    private var portNum: Int = 0
    private var usbIoManager: SerialIoManager? = null
    private var usbSerialPort: UsbSerialPort? = null
    /**
     * Set true only after the port is open and the reader has started, and cleared by disconnect;
     * sendMessage writes only while it is true.
     */
    private var connected = false
    /**
     * Bytes of a packet that is still incomplete, carried between onNewData calls until the rest
     * arrives.
     */
    private var cachedData: ByteArray? = null

    private var timer: Timer? = null
    /**
     * Updated on every write and on every complete reply, so any traffic postpones the next
     * resend.
     */
    private var lastSendTime = 0L


    private lateinit var context: Context
    private val grantUsbAction = "USBSERVICE.GRANT_USB"
    private val writeTimeout = 2000
    private val readTimeout = 2000
    /**
     * A value of -1 means "do not open the port", checked both in the config observer and in
     * openUsbPort.
     */
    private var baudRate = 115200
    /**
     * Moves from Unknown to Requested when openUsbPort asks for access, then to Granted or Denied
     * from the broadcast; a new request is made only from Unknown.
     */
    private var usbPermission = UsbPermission.Unknown
    private val msgQueue = LinkedBlockingQueue<MsgData>()
    /**
     * sendData drops new messages once 100 are waiting, without posting an error event.
     */
    private val maxQueueSize = 100
    // Connects and disconnects run one at a time, in the order asked, so a stale disconnect can't
    // close a port that a later connect opened.
    private val linkDispatcher = Dispatchers.IO.limitedParallelism(1)


    private fun registerReceivers() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (grantUsbAction == intent.action) {
                    // 检测权限变化
                    usbPermission =
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            UsbPermission.Granted
                        } else {
                            UsbPermission.Denied
                        }

                    // Connects again with the new state; after a denial, openUsbPort skips the
                    // request and reports "permission denied".
                    connectDevice()
                }
            }
        }

        // Bound to the service lifecycle, so the observer is removed when the service is
        // destroyed.
        EventCenter.connectState().observe(this, {
            if (it == false) {
                disconnect()
            }
        })

        // All three fields are stored before the baud check, so a -1 config still changes the
        // target device for a later connect.
        EventCenter.deviceConfig().observe(this, {
            deviceId = it.deviceId
            portNum = it.portNum
            baudRate = it.baudRate
            if (baudRate == -1) {
                return@observe
            }
            // This does nothing while already connected, so a new config does not reopen a live
            // port.
            connectDevice()
        })

        // From API 33 the receiver is registered as not exported, so other apps cannot send it the
        // grant action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                context,
                broadcastReceiver,
                IntentFilter(grantUsbAction),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                broadcastReceiver,
                IntentFilter(grantUsbAction)
            )
        }
    }


    /**
     * 发布 EventBus事件
     */
    private fun publishInpacket(inpacket: Inpacket) {
        EventBus.getDefault().post(InpacketEvent(inpacket))
    }

    /**
     * Only the queue head should be passed here; the write runs on an IO coroutine and does not
     * wait for the reply.
     */
    private fun sendMessage(msgData: MsgData) {
        if (connected) {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // The count rises before the write, so a write that throws still counts
                    // against maxSendCount, and the message stays at the head for the timer.
                    msgData.sendCount++
                    lastSendTime = System.currentTimeMillis()
                    usbSerialPort!!.write(msgData.msgData, writeTimeout)
                    val msgType = Inpacket(true, PacketUtils.unpackData(msgData.msgData)).msgType
                    AppLogger.log("发送数据，" + msgType + ",发送次数：" + msgData.sendCount)
                } catch (e: Exception) {

                }
            }
        } else {
            // Sending while disconnected also clears msgQueue through disconnect.
            disconnect()
            AppLogger.log("未连接，无法发送")
        }
    }

    private fun setRtsDtr() {
        // Records which line is being set, so the toast names the call that failed; the
        // serial-ready flag is posted only if both succeed.
        var controlLines = "RTS"
        try {
            usbSerialPort!!.setRTS(true)
            controlLines = "DTR"
            usbSerialPort!!.setDTR(true)
            EventCenter.setSerialReady(true)
        } catch (e: IOException) {
            ToastUtils.showText("set" + controlLines + "() failed: " + e.message)
        }
    }

    /**
     * 定时检查消息队列中的数据，进行重发
     */
    private fun startResendTimer() {
        // Only one resend timer runs; sendData restarts it each time the queue goes from empty to
        // one message, and disconnect cancels it.
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (msgQueue.size > 0) {
                    val currentTime = System.currentTimeMillis()
                    // Ticks come every 3 s after a 3 s delay, so a resend happens between about 3
                    // and 6 s after the last write or reply.
                    if (currentTime - lastSendTime > 3000) {//上次发送时间超过3秒就重发
                        msgQueue.peek()?.let { msgData ->
                            toHexString(msgData.msgData)?.let { msg ->
                                AppLogger.logWithTag("消息队列", "消息重发" + msg)
                            }
                            // sendMessage counts a write before attempting it. With maxSendCount
                            // 3, the head is written at most three times: the first send plus two
                            // resends. On the next eligible tick it is dropped and reported as an
                            // error, and the message behind it goes out at once.
                            if (msgData.sendCount >= msgData.maxSendCount) {
                                //达到最大重发次数，移除这条数据
                                msgQueue.remove(msgData)
                                // The error event is built from the bytes that were sent, since no
                                // reply exists for a message dropped this way.
                                onInpacketError(Inpacket(true, PacketUtils.unpackData(msgData.msgData)))
                                msgQueue.peek()?.let {
                                    sendMessage(it)
                                }
                            } else {
                                sendMessage(msgData)
                            }
                        }
                    }
                }
            }
        }, 3000, 3000)
    }

    /**
     * 处理完整的数据包
     * 1、队列每次就只发送一个
     * 2、返回数据是否与发送数据所属的指令一致，一致则 认为指令执行完成，移除缓存数据
     */
    private fun handleCompletePacket(completeData: ByteArray) {
        // A reply counts as traffic, so the timer waits a full 3 s after it before resending the
        // head.
        lastSendTime = System.currentTimeMillis()
        toHexString(completeData)?.let { msg ->
            AppLogger.logWithTag("接收到的USB数据（完整）", msg)
        }
        val unpackData = PacketUtils.unpackData(completeData)
        toHexString(unpackData)?.let { msg ->
            AppLogger.logWithTag("接收到的USB数据（解析）", msg)
        }
        //解析到第一包完整的数据包
        val mInPacket = Inpacket(unpackData)
        toHexString(mInPacket.content)?.let { msg -> AppLogger.logWithTag("消息体", msg) }
        val cacheMsg = msgQueue.peek()

        // A reply with nothing pending is only logged; it is neither dispatched nor reported.
        if (cacheMsg == null) {
            AppLogger.logWithTag("消息队列", "队列中数据处理完毕，这条是重复发送的数据返回")
            return
        }
        val cachePacket = Inpacket(true, PacketUtils.unpackData(cacheMsg.msgData)) //去掉数据头再解析
        //移除发送的消息
        if (cachePacket.msgType != mInPacket.msgType && mInPacket.msgType != USBMessageType.UNKNOWN) {
            val msgType = cachePacket.msgType
            AppLogger.logWithTag(
                "消息队列",
                "消息类型cachePacket：" + msgType + ",mInPacket:" + mInPacket.msgType
            )
        } else {
            AppLogger.logWithTag("消息队列", "移除数据")
            msgQueue.remove(cacheMsg)//移除当前发送的数据
        }
        // If the reply did not match, this is the same head, so it is written again at once and
        // its sendCount rises by one.
        val msgData = msgQueue.peek()
        if (msgData != null) {
            AppLogger.logWithTag("消息队列", "数据接收结束，再次发送数据")
            sendMessage(msgData) //发送消息队列中的消息,发完后就等待接收返回，继续下一步处理
        } else {
            AppLogger.logWithTag("消息队列", "队列中数据发送完毕")
        }
        if (mInPacket.isSuccess()) {        // 解析返回包
            // Each branch sets one field on the current temperature setting value and posts it
            // back.
            val eventTbTempSetData = EventCenter.tempSetData()
            when (mInPacket.msgType) {
                //响应热像应用事件
                USBMessageType.Temp_CompensationData -> {
                    eventTbTempSetData.setCompensationData(mInPacket.content)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                USBMessageType.Temp_GainMode -> {
                    val inPacket = GetTempGainModeInPacket(mInPacket.content)
                    eventTbTempSetData.setGainMode(inPacket.gainMode)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                USBMessageType.Temp_BaseGray -> {
                    val inPacket = GetTempBaseGrayInPacket(mInPacket.content)
                    eventTbTempSetData.setBaseGray(inPacket.baseGray)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                USBMessageType.Temp_GrayDiffTable -> {
                    eventTbTempSetData.setGrayDiffTable(mInPacket.content)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                USBMessageType.Temp_radiometrySetMsg -> {
                    eventTbTempSetData.setRadiometrySetMsg(mInPacket.content)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                USBMessageType.Temp_RadioMetryOptions -> {
                    eventTbTempSetData.setRadioMetryOptions(mInPacket.content)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                USBMessageType.Temp_TecHigh -> {
                    eventTbTempSetData.setTecHigh(mInPacket.content)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                USBMessageType.Temp_CurrentTecCoef -> {
                    eventTbTempSetData.setCurrentTecCoef(mInPacket.content)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                USBMessageType.Temp_DistanceB -> {
                    eventTbTempSetData.setDistanceB(mInPacket.content)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                USBMessageType.FOCLEN -> {
                    eventTbTempSetData.setFocLen(mInPacket.content)
                    EventCenter.postTempSetData(eventTbTempSetData)
                }

                else -> {
                    publishInpacket(mInPacket)
                }
            }
        } else {
            // Known status codes show a toast and others show nothing; every failed reply is still
            // posted as an error event.
            when (mInPacket.status) {
                ResponseStatus.CAM_NOT_READY -> ToastUtils.showRes(R.string.mc_movement_not_ready)
                ResponseStatus.CAM_RANGE_ERROR -> ToastUtils.showRes(R.string.mc_parameter_range_error)
                ResponseStatus.CAM_CHECKSUM_ERROR -> ToastUtils.showRes(R.string.mc_verification_error)
                ResponseStatus.CAM_UNDEFINED_PROCESS_ERROR -> ToastUtils.showRes(R.string.mc_unknown_processing_code)
                ResponseStatus.CAM_UNDEFINED_FLIR_FUNCTION_ERROR -> ToastUtils.showRes(R.string.mc_unknown_movement_communication_protocol_command_code)
                ResponseStatus.CAM_TIMEOUT_ERROR -> ToastUtils.showRes(R.string.mc_timeout)
                ResponseStatus.CAM_BYTE_COUNT_ERROR -> ToastUtils.showRes(R.string.mc_byte_count_error)
                ResponseStatus.CAM_UNDEFINED_DAHUA_FUNCTION_ERROR -> ToastUtils.showRes(R.string.mc_unknown_movement_communication_extension_protocol_command_code)
                ResponseStatus.CAM_CFG_ERROR -> ToastUtils.showRes(R.string.mc_configuration_operation_error)
                ResponseStatus.CAM_FLASH_ERROR -> ToastUtils.showRes(R.string.mc_flash_operation_error)
                ResponseStatus.CAM_UART_ERROR -> ToastUtils.showRes(R.string.mc_serial_port_operation_error)
                ResponseStatus.CAM_ALGORITHM_ERROR -> ToastUtils.showRes(R.string.mc_algorithm_operation_error)
                ResponseStatus.CAM_MEMORY_ERROR -> ToastUtils.showRes(R.string.mc_memory_operation_error)
                else -> {
                }
            }
            // 处理失败
            onInpacketError(mInPacket)
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, so bytes 0x0A and 0xFF give "0AFF"; a null array
     * gives null and the caller's log is skipped.
     */
    private fun toHexString(data: ByteArray?): String? {
        // 每个字节转换为"%02X"格式后拼接
        return data?.joinToString(separator = "") { b -> "%02X".format(b) }
    }


    /**
     * 打开串口
     */
    private suspend fun openUsbPort() {
        // Checked again because the permission receiver calls connectDevice without looking at the
        // baud rate.
        if (baudRate == -1) {                      // 波特率为 -1 时不打开串口
            return
        }
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        var usbDevice: UsbDevice? = null
        // Looks up the device by id among those attached now; if the device was unplugged, the
        // lookup fails and a toast is shown.
        for (v in usbManager.deviceList.values)
            if (v.deviceId == deviceId)
                usbDevice = v
        if (usbDevice == null) {
            ToastUtils.showRes(R.string.mc_connect_error)
            return
        }
        val driver = UsbSerialProber.getDefaultProber().probeDevice(usbDevice)
        if (driver == null) {
            ToastUtils.showRes(R.string.mc_connect_error)
            return
        }
        // portNum must be below the port count; for example, a one-port driver accepts only 0.
        if (driver.ports.size <= portNum) {
            ToastUtils.showText("connection failed: not enough ports at device")
            return
        }
        usbSerialPort = driver.ports[portNum]
        val usbConnection = usbManager.openDevice(driver.device)
        // Asks for permission only when opening failed, no request has been made yet and access is
        // not already held; the broadcast answer restarts the connect.
        if (usbConnection == null && usbPermission == UsbPermission.Unknown && !usbManager.hasPermission(
                driver.device
            )
        ) {
            usbPermission = UsbPermission.Requested
            // The system adds the grant result and the device to this intent, so the PendingIntent
            // has to be mutable.
            val flags = PendingIntent.FLAG_MUTABLE
            val usbPermissionIntent = Intent(grantUsbAction).also {
                it.setPackage(context.packageName)
            }
            val usbPermissionPendingIntent = PendingIntent.getBroadcast(
                context,
                0, usbPermissionIntent, flags
            )
            usbManager.requestPermission(driver.device, usbPermissionPendingIntent)
            return
        }
        // Reached after a request was already made or answered, or when access is held but opening
        // still fails.
        if (usbConnection == null) {
            if (!usbManager.hasPermission(driver.device)) {
                ToastUtils.showText("connection failed: permission denied")
            } else {
                ToastUtils.showText("connection failed: open failed")
            }
            return
        }
        try {
            usbSerialPort!!.open(usbConnection)
            try {
                // Uses 8 data bits, 1 stop bit and no parity; a driver that rejects this only
                // shows a toast and the connection goes ahead.
                usbSerialPort!!.setParameters(baudRate, 8, 1, UsbSerialPort.PARITY_NONE)
            } catch (e: UnsupportedOperationException) {
                ToastUtils.showText("unsupport setparameters")
            }
            usbIoManager = SerialIoManager(usbSerialPort!!, this)
            usbIoManager!!.start()
            connected = true
            // The device and its connection's file descriptor are published for other parts of the
            // program that use the same connection.
            val usbDeviceConnectionFileDescriptor = usbConnection.fileDescriptor
            val usbDeviceData = UsbDeviceData(
                usbDevice,
                usbDeviceConnectionFileDescriptor
            )
            EventCenter.postUsbDeviceData(usbDeviceData)
            // Control lines are set last; if this fails, the connection stays up but serial-ready
            // is not posted.
            setRtsDtr()
        } catch (e: Exception) {
            ToastUtils.showText("connection failed: " + e.message)
            // Any failure while opening or starting the reader shuts down whatever was set up.
            disconnect()
        }
    }

    private fun connectDevice() {
        if (connected) {
            return
        }
        // The single-threaded dispatcher makes this open wait for any disconnect that was queued
        // before it.
        lifecycleScope.launch(linkDispatcher) {
            openUsbPort()
        }
    }

    private fun disconnect() {
        // ATOMIC means the block cannot be cancelled before it starts, and it has no suspension
        // points, so a disconnect called from onDestroy still runs to the end.
        lifecycleScope.launch(linkDispatcher, CoroutineStart.ATOMIC) {
            timer?.cancel()
            cachedData = null
            connected = false
            // Pending messages are dropped without error events.
            msgQueue.clear()
            usbIoManager?.let {
                // Clearing the listener before stop keeps the reader from calling back into this
                // service during shutdown.
                it.setListener(null)
                it.stop()
            }
            usbSerialPort?.let {
                try {
                    usbSerialPort!!.close()
                } catch (ignored: IOException) {
                }
            }
        }
    }

    /**
     * 操作失败
     */
    protected fun onInpacketError(mInPacket: Inpacket) {
        // Called for failed replies and for messages dropped after their last resend.
        EventBus.getDefault().post(InpacketErrorEvent(mInPacket))
    }


    /**
     * Public entry point for clients: adds a packet to the queue and sends it at once only if
     * nothing else is pending.
     */
    fun sendData(data: ByteArray) {
        AppLogger.logWithTag("消息队列", "添加数据")
        if (msgQueue.size >= maxQueueSize) {
            AppLogger.logWithTag("消息队列", "队列数量超过最大值，不添加消息了")
            return
        }
        val msgData = MsgData(data, 0)
        msgQueue.offer(msgData)
        // For example, with A awaiting a reply, adding B makes the size 2, so B waits until A is
        // answered or dropped.
        if (msgQueue.size == 1) { //队列中只有这一条时立即发送，否则等待前面的数据处理完
            startResendTimer()
            sendMessage(msgData)
            AppLogger.logWithTag("消息队列", "发送数据")
        } else {
            AppLogger.logWithTag("消息队列", "缓存数据,等待发送")
        }
    }

    /**
     * 接收数据，开始解析
     */
    override fun onNewData(data: ByteArray) {
        data.let {
            toHexString(it)?.let { msg ->
                AppLogger.logWithTag("接收到的USB数据（单次）", msg)
            }
            // A packet start resets the cache, so a partial packet that never finished is
            // discarded when a new one begins.
            if (PacketUtils.isFirstData(it)) {
                cachedData = null
                if (PacketUtils.isCompleteData(it)) {
                    AppLogger.logWithTag("解析第一帧完整数据", "")
                    handleCompletePacket(it)
                } else {
                    cachedData = it
                }
            } else {
                // Continuation bytes with no packet start before them cannot be placed, so they
                // are dropped.
                if (cachedData == null) {
                    AppLogger.logWithTag("没有缓存数据，丢弃当前数据包", "")
                    return
                }
                val com =
                    cachedData!! + it
                // For example, a packet split across three reads is cached, extended, then
                // completed on the third read and handled.
                if (PacketUtils.isCompleteData(com)) {
                    AppLogger.logWithTag("解析拼接包数据", "")
                    handleCompletePacket(com)
                    cachedData = null
                } else {
                    cachedData = com
                }
            }
        }
    }


    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        // Each bind creates a new LocalBinder; every one of them returns this same service.
        binder = LocalBinder()
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Must be set before registerReceivers, which uses it to register the receiver.
        context = baseContext
        registerReceivers()
    }


    override fun onDestroy() {
        AppLogger.log("USBService销毁了")
        // The receiver is removed first, so no grant answer can start a connect while the port is
        // being closed.
        context.unregisterReceiver(broadcastReceiver)
        disconnect()
        super.onDestroy()
    }

    /**
     * 接收USB数据异常
     */
    override fun onRunError(e: Exception) {
        // A read failure ends the link the same way an explicit disconnect does, including
        // clearing the queue.
        ToastUtils.showText("connection lost: " + e.message)
        disconnect()
    }

    /**
     * Equality and hash include the mutable sendCount, so a message that has been sent no longer
     * equals a fresh copy of the same bytes. Queue removal still finds the head because it is the
     * same object.
     */
    class MsgData(val msgData: ByteArray, var sendCount: Int, val maxSendCount: Int = 3) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MsgData) return false

            if (!msgData.contentEquals(other.msgData)) return false
            if (sendCount != other.sendCount) return false
            if (maxSendCount != other.maxSendCount) return false

            return true
        }

        override fun hashCode(): Int {
            var result = msgData.contentHashCode()
            result = 31 * result + sendCount
            result = 31 * result + maxSendCount
            return result
        }

        override fun toString(): String {
            return "MsgData(msgData=${msgData.contentToString()}, sendCount=$sendCount, maxSendCout=$maxSendCount)"
        }
    }
}
