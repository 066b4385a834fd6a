/*
 * Shows the connection state of a USB device matched by fixed vendor and product IDs, requests
 * runtime and USB permissions, and starts a connection through EventCenter once a permitted device
 * is found. USB broadcasts and onResume call configureDevice, which pushes a connect request and a
 * state into EventCenter. The observer on that state updates isConnect, redraws the card, binds
 * CameraService, and then either releases the camera or opens the preview. The AppContext flags
 * usbConnected and usbAttached are shared with other code and gate reconnecting and auto-opening
 * the preview. Bytes from SendDataEvent are forwarded to the bound service.
 */
package com.bralatro.usbinfo

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralatro.base.event.BaseEventBus
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usbinfo.activity.CameraService
import com.bralatro.usbinfo.activity.ConnectHelpActivity
import com.bralatro.usbinfo.activity.PreviewActivity
import com.bralatro.usbinfo.activity.USBCloudUpdateActivity
import com.bralatro.usbinfo.activity.VersionActivity
import app.camera.CameraHolder
import event.EventCenter
import connect.ConnectParams
import base.BaseFragment
import common.PermissionHelper
import util.AppContext

@Route(path = "/usb/USBHomePageFragment")
class USBHomePageFragment : BaseFragment() {

    /**
     * Set from the binder in onServiceConnected and cleared on disconnect. It stays null until the
     * service binds, so SendDataEvent bytes arriving earlier are not queued.
     */
    private var cameraService: CameraService? = null
    /**
     * Assigned once in bindCameraService. Whether it is initialized serves as the already-bound
     * flag and tells onDestroy whether to unbind.
     */
    private lateinit var mServiceConnection: ServiceConnection


    private lateinit var ivDeviceEmpty: ImageView
    private lateinit var tvDeviceName: TextView
    private lateinit var tvDeviceConnectState: TextView
    private lateinit var ivDeviceConnectState: ImageView

    private lateinit var clMenuCard: ConstraintLayout
    private lateinit var llUpgradeN: LinearLayout
    private lateinit var llVersionN: LinearLayout

    /** 当前连接状态 */
    private var isConnect = false



    override fun getLayoutId(): Int =
        R.layout.fragment_for_module_page

    override fun shouldShowTitleBar(): Boolean = false


    /**
     * Permissions are requested and the receiver registered first. updateViews must run only after
     * every lateinit view below is assigned, or it throws. observeConnection comes last because
     * its callback calls updateViews and bindCameraService.
     */
    override fun initView() {
        requestPermissions()
        requestUsbPermission()
        /* ---------- 注册 USB 广播 ---------- */
        registerUsbReceiver()
        titleBar.setTitleOnly(R.string.connected_device)



        /* ---------- 获取 View 引用 ---------- */
        ivDeviceEmpty = findView(R.id.iv_device_empty) as ImageView
        tvDeviceName = findView(R.id.tv_device_name) as TextView
        tvDeviceConnectState = findView(R.id.tv_device_connect_state) as TextView
        ivDeviceConnectState = findView(R.id.iv_device_connect_state) as ImageView

        clMenuCard = findView(R.id.cl_menu_card) as ConstraintLayout
        llUpgradeN = findView(R.id.ll_upgrade_n) as LinearLayout
        llVersionN = findView(R.id.ll_version_n) as LinearLayout


        /* ---------- 初始 UI ---------- */
        updateViews()

        /* ---------- 点击事件 ---------- */
        bindClickListeners()

        /* ---------- 观察连接状态 ---------- */
        observeConnection()
    }


    /**
     * Unregisters usbReceiver from the activity it was registered with, and unbinds only if a
     * binding was ever started.
     */
    override fun onDestroy() {
        requireActivity().unregisterReceiver(usbReceiver)
        if (::mServiceConnection.isInitialized) {
            hostActivity().unbindService(mServiceConnection)
        }
        super.onDestroy()
    }


    /**
     * Only SendDataEvent is handled; its bytes go to the service queue when the service is bound.
     */
    override fun onMessageEvent(event: BaseEventBus) {
        super.onMessageEvent(event)
        when (event) {
            is SendDataEvent -> {
                cameraService?.enqueueData(event.byte)
            }
        }
    }

    /**
     * Device lookup reruns on every resume, so a permission granted or a device plugged in while
     * away is picked up here.
     */
    override fun onResume() {
        super.onResume()
        /* 重新获取设备 */
        configureDevice()
    }

    override fun onStartCheck() {
        super.onStartCheck()
        /* 请求 USB 权限 */
        requestUsbPermission()
    }

    /** 帮助按钮 */
    private fun onHelpClick(view: View) {
        startActivity(Intent(context, ConnectHelpActivity::class.java))
    }

    /** 点一升级 按钮 */
    private fun onUpgradeClick(view: View) {
        startActivity(Intent(context, USBCloudUpdateActivity::class.java))
    }

    /** 点击「版本」 */
    private fun onVersionClick(view: View) {
        startActivity(Intent(hostActivity(), VersionActivity::class.java))
    }

    /** 点击菜单卡片本身 */
    private fun onMenuCardClick(view: View) {
        // Connected opens the preview. Otherwise, with a matching device present, camera
        // permission is handled first and the method returns; only with camera granted is USB
        // permission requested. With no matching device, the help screen opens. Example: device
        // plugged in, camera previously denied, so the rationale is shown and no USB request is
        // made.
        if (isConnect) {
            PreviewActivity.launch(hostActivity())
        } else {
            if (hasTargetDevice()) {
                if (!PermissionHelper.hasPermission(
                        hostActivity(),
                        Manifest.permission.CAMERA
                    )
                ) {
                    // True after an earlier denial, so the explanation is shown instead of asking
                    // again.
                    if (PermissionHelper.shouldShowRationale(

                            hostActivity(),

                            Manifest.permission.CAMERA
                        )
                    ) {
                        PermissionHelper.showRationale(hostActivity(), R.string.common_permission_camera)
                    } else {

                        PermissionHelper.ensurePermission(hostActivity(),
                            Manifest.permission.CAMERA
                        )

                    }
                    return
                }

                requestUsbPermission()
            } else {
                startActivity(Intent(context, ConnectHelpActivity::class.java))
            }
        }
    }

    /* -------------------------------------------------------------
     *  UI / 逻辑工具
     * ------------------------------------------------------------- */

    private fun requestPermissions() {
        // All eight permissions go out in one request from initView.
        requestAppPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     *  绑定点击事件
     */
    private fun bindClickListeners() {

        // 帮助按钮
        findView(R.id.connect_help)
            .setOnClickListener(::onHelpClick)

        // Listeners are set after updateViews. Rows disabled there while disconnected do not
        // deliver clicks to these listeners.
        llUpgradeN.setOnClickListener(::onUpgradeClick)
        llVersionN.setOnClickListener(::onVersionClick)

        // 点击菜单卡片
        clMenuCard.setOnClickListener(::onMenuCardClick)
    }

    /**
     *  根据 [isConnect] 动态更新 UI
     */
    private fun updateViews() {
        // Every view here mirrors isConnect, so calling this after changing isConnect is enough to
        // redraw the card.
        clMenuCard.isSelected = isConnect
        ivDeviceEmpty.isSelected = isConnect
        tvDeviceName.isEnabled = isConnect
        ivDeviceConnectState.isEnabled = isConnect
        llUpgradeN.isEnabled = isConnect
        llVersionN.isEnabled = isConnect

        if (isConnect) {
            tvDeviceName.setText(R.string.outdoor_module)

            tvDeviceConnectState.setText(R.string.connected)
        } else {
            // A literal placeholder, not a string resource, is shown while disconnected.
            tvDeviceName.text = "---"

            tvDeviceConnectState.setText(R.string.not_connected)
        }
    }

    /* -------------------------------------------------------------
     *      逻辑
     * ------------------------------------------------------------- */

    private fun observeConnection() {
        // Tied to viewLifecycleOwner, so updates stop when the fragment's view is destroyed.
        EventCenter.connectState().observe(viewLifecycleOwner) { connected ->
            updateUiForConnectionChange(connected)
            bindCameraService()

            // On disconnect, the shared flag is cleared so configureDevice tries again, and the
            // camera is released. On connect, a pending usbAttached from an attach broadcast opens
            // the preview once and is cleared, so later emissions do not reopen it.
            if (connected.not()) {
                AppContext.usbConnected = false
                CameraHolder.release()
            } else {
                if (AppContext.usbAttached) {
                    AppContext.usbAttached = false
                    PreviewActivity.launch(hostActivity())
                }
            }
        }
    }

    private fun updateUiForConnectionChange(ok: Boolean) {
        /*         部件状态 */
        isConnect = ok
        updateViews()
    }

    /**
     * Returns early while AppContext.usbConnected is true. Otherwise a matched, permitted device
     * triggers a connect request with its deviceId and publishes connected at once, without
     * waiting for the request's outcome. With no such device it publishes disconnected.
     */
    private fun configureDevice() {
        if (AppContext.usbConnected){

            return

        }

        val device = findTargetDevice()
        if (device != null) {
            val cfg = ConnectParams(device.deviceId, 0, 115200)
            EventCenter.requestConnect(cfg)
            EventCenter.setConnectState(true)
        } else {
            EventCenter.setConnectState(false)
        }
    }

    /* -------------------------------------------------------------
     *  USB 相关工具
     * ------------------------------------------------------------- */

    private fun hasTargetDevice(): Boolean {
        // Matches either of two vendor and product ID pairs, ignoring permission and interfaces.
        // It only answers whether a candidate is plugged in at all.
        val manager =
            requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        val devices = manager.deviceList ?: return false
        return devices.values.any {
            (it.productId == 0x2507 && it.vendorId == 0x2E03) ||
                    (it.productId == 0xF1 && it.vendorId == 0x04B4)
        }
    }

    /**
     * Stricter than hasTargetDevice: the device must also hold USB permission and expose at least
     * one interface. The first match in map iteration order wins.
     */
    private fun findTargetDevice(): UsbDevice? {
        val manager =
            requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        val devices = manager.deviceList ?: return null
        return devices.values.find {
            ((it.productId == 0x2507 && it.vendorId == 0x2E03) ||
                    (it.productId == 0xF1 && it.vendorId == 0x04B4)) &&
                    manager.hasPermission(it) && it.interfaceCount > 0
        }
    }

    /**
     * Requests permission for each matched device that lacks it. Each answer arrives as a
     * broadcast handled in usbReceiver.
     */
    private fun requestUsbPermission() {
        val manager =
            requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        val devices = manager.deviceList ?: return
        devices.values.forEach {
            if (((it.productId == 0x2507 && it.vendorId == 0x2E03) ||
                        (it.productId == 0xF1 && it.vendorId == 0x04B4)) &&
                !manager.hasPermission(it)
            ) {
                // All requests share request code 0 and the same action. Mutable, so the system can
                // add the device and the answer that usbReceiver reads; the package keeps it explicit.
                manager.requestPermission(
                    it,
                    PendingIntent.getBroadcast(
                        requireContext(),
                        0,
                        Intent("com.example.USB_PERMISSION").setPackage(requireContext().packageName),
                        PendingIntent.FLAG_MUTABLE
                    )
                )
            }
        }
    }

    /** 注册 USB 广播接收器 */
    private fun registerUsbReceiver() {
        // One receiver handles the custom permission action plus the system attach and detach
        // broadcasts.
        val filter = IntentFilter("com.example.USB_PERMISSION").apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        // On API 33 and up the receiver is registered as not exported, so only this app and the
        // system can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireActivity().registerReceiver(usbReceiver, filter)
        }
    }

    /* -------------------------------------------------------------
     *  USB 广播接收器
     * ------------------------------------------------------------- */

    private val usbReceiver = object : BroadcastReceiver() {
        // Permission answer: reconnect only when permission is granted and a device is included.
        // Attach: set usbAttached so the resulting connection opens the preview, then try to
        // connect. Detach: clear usbConnected and publish disconnected, which releases the camera
        // in observeConnection.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.example.USB_PERMISSION" -> synchronized(this) {
                    val device =
                        intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED,
                            false
                        )
                    ) {
                        device?.let { configureDevice() }
                    }
                }

                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    AppContext.usbAttached = true
                    configureDevice()
                }

                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    AppContext.usbConnected = false
                    EventCenter.setConnectState(false)
                }

            }
        }
    }


    /**
     * Binds at most once per fragment instance and only while connected. The connection object is
     * assigned before bindService, so any later call stops at the guard.
     */
    private fun bindCameraService() {
        if (!isConnect) return
        if (this::mServiceConnection.isInitialized) return
        /* 建立绑定 */
        mServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // The binder is CameraService's LocalBinder, which hands over the service object
                // directly.
                val localBinder = service as CameraService.LocalBinder
                cameraService = localBinder.service
            }

            override fun onServiceDisconnected(name: ComponentName) {
                cameraService = null
            }
        }
        // BIND_AUTO_CREATE creates the service if it is not running. It stays bound until
        // onDestroy unbinds.
        Intent(hostActivity(), CameraService::class.java).also { intent ->
            hostActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }
}
