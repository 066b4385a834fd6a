/*
 * Home screen for a USB module, recognised by two fixed vendor/product ID pairs: it asks for USB
 * permission, connects to a permitted device through EventCenter and shows whether it is
 * connected. initView requests app and USB permissions, registers a receiver for the permission,
 * attach and detach broadcasts, then finds the views and observes EventCenter.connectState. The
 * receiver and onResume both go through connectIfAvailable, which binds ConnectService and
 * requests a connection. The connected field and the AppContext flags usbConnected and usbAttached
 * carry state between the receiver, the observer and the lifecycle callbacks. onDestroy
 * unregisters the receiver and unbinds the service.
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
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import app.camera.CameraHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralatro.base.event.AppStatusEvent
import com.bralatro.base.event.BaseEventBus
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usbinfo.activity.ConnectHelpActivity
import com.bralatro.usbinfo.activity.ConnectService
import com.bralatro.usbinfo.activity.PreviewActivity
import com.bralatro.usbinfo.activity.USBCloudUpdateActivity
import com.bralatro.usbinfo.activity.VersionInfoActivity
import util.AppContext
import common.PermissionHelper
import connect.ConnectParams
import event.EventCenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Route(path = "/usb/USBHomePageFragment")
class HomePageFragment : BaseFragment() {

    /**
     * Set once by bindConnectService; when it is non-null, a bind was requested and onDestroy must
     * unbind with this same object.
     */
    private var serviceConnection: ServiceConnection? = null
    /**
     * Null until the binder arrives, so SendDataEvent payloads that arrive before then are skipped
     * by the safe call in onMessageEvent.
     */
    private var connectService: ConnectService? = null
    /**
     * Holds the last value from the connectState observer, but connectIfAvailable also sets it
     * before any result comes back.
     */
    private var connected: Boolean = false
    private lateinit var emptyIcon: ImageView
    private lateinit var deviceNameView: TextView
    private lateinit var connectStateView: TextView
    private lateinit var connectStateIcon: ImageView
    private lateinit var menuCard: ConstraintLayout
    private lateinit var upgradeLayout: LinearLayout
    private lateinit var versionLayout: LinearLayout

    override fun getLayoutId(): Int {
        return R.layout.fragment_for_home
    }

    /**
     * The lateinit views must be assigned before updateConnectionViews and bindClickListeners read
     * them, or an UninitializedPropertyAccessException is thrown.
     */
    override fun initView() {
        requestPermissions()
        requestUsbPermission()
        registerUsbReceiver()
        titleBar.setTitleOnly(R.string.mc_connected_device)

        emptyIcon = findView(R.id.iv_device_empty) as ImageView
        deviceNameView = findView(R.id.tv_device_name) as TextView
        connectStateView = findView(R.id.tv_device_connect_state) as TextView
        connectStateIcon = findView(R.id.iv_device_connect_state) as ImageView
        menuCard = findView(R.id.cl_menu_card) as ConstraintLayout
        upgradeLayout = findView(R.id.ll_upgrade_n) as LinearLayout
        versionLayout = findView(R.id.ll_version_n) as LinearLayout

        updateConnectionViews()
        bindClickListeners()
        observeConnectState()
    }

    override fun shouldShowTitleBar(): Boolean {
        return false
    }

    // Returns the first supported module that is already permitted and has interfaces
    private fun getUsbDevice(): UsbDevice? {
        val usbManager = requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        val map = usbManager.deviceList
        for (device in map?.values.orEmpty()) {
            val pid: Int = device.productId
            val vid: Int = device.vendorId
            // A matching device without permission or with zero interfaces is skipped and the loop
            // tries the next one, so only a usable device is returned.
            if ((pid == 9479 && vid == 11779) || (pid == 241 && vid == 1204)
            ) {
                if (usbManager.hasPermission(device) && device.interfaceCount > 0) {
                    return device
                }
            }
        }
        return null
    }

    private fun bindConnectService() {
        // Binds only after connectIfAvailable has set connected, and the second guard makes repeat
        // calls a no-op, so the service is bound at most once per fragment instance.
        if (!connected) return
        if (serviceConnection != null) return
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // This cast holds only while ConnectService returns its LocalBinder, that is, when
                // it runs in this process.
                val localBinder: ConnectService.LocalBinder = service as ConnectService.LocalBinder
                connectService = localBinder.getService()
            }

            override fun onServiceDisconnected(name: ComponentName) {
                connectService = null
            }
        }
        // BIND_AUTO_CREATE starts the service if it is not running yet.
        hostActivity().bindService(
            Intent(
                hostActivity(),
                ConnectService::class.java
            ), serviceConnection!!, Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Unlike getUsbDevice, this ignores permission and interface count, so the menu card can tell
     * a present but unpermitted device from no device at all.
     */
    private fun hasUsbDevice(): Boolean {
        val usbManager = requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        val map = usbManager.deviceList
        for (device in map?.values.orEmpty()) {
            val pid = device.productId
            val vid = device.vendorId
            if ((pid == 9479 && vid == 11779) || (pid == 241 && vid == 1204)) {
                return true
            }
        }
        return false
    }

    private fun registerUsbReceiver() {
        // This action must stay equal to the one in the PendingIntent built in
        // requestUsbPermission, or permission results never reach usbReceiver.
        val intentFilter = IntentFilter("com.connection.USB_PERMISSION")
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)

        // Android 13 注册接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity()
                .registerReceiver(usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED) // 指定不导出
        } else {
            requireActivity()
                .registerReceiver(usbReceiver, intentFilter)
        }
    }

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A grant only triggers a connect attempt; a denial or a missing device extra does
            // nothing, and the next tap on the menu card asks again.
            if ("com.connection.USB_PERMISSION" == intent.action) {
                // 授权
                val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                val permission: Boolean = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                if (permission && device != null) {
                    connectIfAvailable()
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED == intent.action) {
                // 插入
                AppContext.usbAttached = true
                // usbAttached stays true until the observer sees a true state, which then opens
                // the preview once for this attach.
                connectIfAvailable()
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == intent.action) {
                // 拔出
                AppContext.usbConnected = false
                // usbConnected is cleared first so that the next attach is not short-circuited in
                // connectIfAvailable; the false state makes the observer release the camera.
                EventCenter.setConnectState(false)
                EventCenter.disconnect()
            }
        }
    }

    private fun requestPermissions() {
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

    private fun requestUsbPermission() {
        val usbManager = requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        val map = usbManager.deviceList
        for (device in map?.values.orEmpty()) {
            val pid: Int = device.productId
            val vid: Int = device.vendorId
            if ((pid == 9479 && vid == 11779) || (pid == 241 && vid == 1204)
            ) {
                if (!usbManager.hasPermission(device)) {
                    // setPackage keeps the result broadcast inside this app, and FLAG_MUTABLE lets
                    // the system fill in EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED.
                    usbManager.requestPermission(
                        device, PendingIntent.getBroadcast(
                            requireContext(),
                            0, Intent("com.connection.USB_PERMISSION").setPackage(requireContext().packageName),
                            PendingIntent.FLAG_MUTABLE
                        )
                    )
                }
            }
        }
    }

    private fun updateConnectionViews() {
        // Every view's selected or enabled state follows the single connected flag, so the card,
        // icons and menu rows change together.
        menuCard.isSelected = connected
        emptyIcon.isSelected = connected
        deviceNameView.isEnabled = connected
        connectStateIcon.isEnabled = connected
        upgradeLayout.isEnabled = connected
        versionLayout.isEnabled = connected

        if (connected) {
            deviceNameView.setText(R.string.mc_outdoor_module)
            connectStateView.setText(R.string.mc_connected)
        } else {
            // A literal placeholder instead of a string resource.
            deviceNameView.text = "---"
            connectStateView.setText(R.string.mc_not_connected)
        }
    }

    private fun bindClickListeners() {
        findView(R.id.connect_help).setOnClickListener { openConnectHelp(it) }
        upgradeLayout.setOnClickListener { openCloudUpdate(it) }
        versionLayout.setOnClickListener { openVersionInfo(it) }
        menuCard.setOnClickListener { onMenuCardClick(it) }
    }

    private fun openConnectHelp(view: View) {
        startActivity(Intent(context, ConnectHelpActivity::class.java))
    }

    private fun openCloudUpdate(view: View) {
        startActivity(Intent(context, USBCloudUpdateActivity::class.java))
    }

    private fun openVersionInfo(view: View) {
        startActivity(Intent(hostActivity(), VersionInfoActivity::class.java))
    }

    /**
     * There are three cases: connected opens the preview; a matching but unconnected device first
     * needs the camera permission, then USB permission is requested; with no matching device the
     * help screen opens.
     */
    private fun onMenuCardClick(view: View) {
        if (connected) {
                PreviewActivity.PreviewLauncher.launch(hostActivity())
        } else if (hasUsbDevice()) {
            if (PermissionHelper.hasPermission(hostActivity(), Manifest.permission.CAMERA)) {
                requestUsbPermission()
            } else if (PermissionHelper.shouldShowRationale(
                    hostActivity(),
                    Manifest.permission.CAMERA
                )
            ) {
                PermissionHelper.showRationale(hostActivity(), R.string.mc_common_permission_camera)
            } else {
                PermissionHelper.requestPermission(
                    hostActivity(),
                    Manifest.permission.CAMERA
                )
            }
        } else {
            startActivity(Intent(context, ConnectHelpActivity::class.java))
        }
    }

    private fun observeConnectState() {
        // The observer is tied to the fragment view, so it goes with the view and a recreated view
        // observes afresh.
        EventCenter.connectState().observe(viewLifecycleOwner, { state ->
            connected = state
            // On false, the camera held by CameraHolder is released and usbConnected is cleared;
            // on true, usbAttached is consumed so the preview opens once per attach.
            updateConnectionViews()
            if (!connected) {
                AppContext.usbConnected = false
                CameraHolder.release()
            } else if(AppContext.usbAttached) {
                AppContext.usbAttached = false
                PreviewActivity.PreviewLauncher.launch(hostActivity())
            }
        }
        )
    }

    private fun connectIfAvailable() {
        // Skips when usbConnected is already set, so onResume and repeated broadcasts do not
        // request a second connection.
        if (AppContext.usbConnected) return
        val usbDevice: UsbDevice? = getUsbDevice()
        if (usbDevice != null) {
            // Set before the result arrives so that bindConnectService's guard lets the bind
            // through; the observer later overwrites it with the reported state.
            connected = true
            bindConnectService()
            // The device id is passed to ConnectParams along with the values 0 and 115200.
            val connectParams = ConnectParams(usbDevice.deviceId, 0, 115200)
            EventCenter.requestConnect(connectParams)
        }else{
            // With no permitted device, reporting false drives the observer to reset the views and
            // release the camera.
            connected = false
            EventCenter.setConnectState(false)
        }
    }

    override fun onDestroy() {
        AppContext.usbConnected = false
        requireActivity().unregisterReceiver(usbReceiver)
        // Unbinds only if a bind was requested, because unbinding an unknown connection throws.
        serviceConnection?.let { hostActivity().unbindService(it) }
        connectService = null
        super.onDestroy()
    }

    override fun onMessageEvent(event: BaseEventBus) {
        super.onMessageEvent(event)
        if (event is SendDataEvent) {
            // Payloads are forwarded only while the service binder is held.
            connectService?.sendData(event.byte)
        } else if(event is AppStatusEvent && event.isForeground && AppContext.usbConnected) {
            // Back in the foreground: drop the connection if the device is gone
            lifecycleScope.launch(Dispatchers.Main) {
                // Waits 100 ms after returning to the foreground before reading the device list;
                // if no permitted device is left, it reports disconnection the same way a detach
                // broadcast does.
                delay(100L)
                if(getUsbDevice() == null) {
                    AppContext.usbConnected = false
                    EventCenter.setConnectState(false)
                    EventCenter.disconnect()
                }
            }
        }
    }

    override fun onStartCheck() {
        super.onStartCheck()
        // Each start check asks again for permission for any matching device that still lacks it.
        requestUsbPermission()
    }

    override fun onResume() {
        super.onResume()
        // Resume clears previewPaused and stops any camera preview before it looks for a device to
        // connect.
        AppContext.previewPaused = false
        CameraHolder.getCamera()?.setResize(false)
        CameraHolder.getCamera()?.stopPreview()
        connectIfAvailable()
    }
}
