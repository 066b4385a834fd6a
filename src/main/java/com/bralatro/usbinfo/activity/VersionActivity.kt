/*
 * Asks the device for its software version, serial number and build info once USB is ready, and
 * stores each decoded reply in EventCenter. The text views observe EventCenter, so a value flows
 * from request to onInpacketReceived to EventCenter to the observer that sets the text. A
 * disconnect shows a message and closes the screen.
 */
package com.bralatro.usbinfo.activity

import android.widget.TextView
import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.usbinfo.R
import com.bralatro.widget.TitleBar
import com.bralatro.usb.usb.packet.common.GetUSBBuildInpacket
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.Inpacket
import com.bralatro.usb.usb.packet.common.GetUSBSerialInpacket
import com.bralatro.usb.usb.packet.common.GetUSBVersionInpacket
import event.EventCenter
import util.AppLogger
import util.ToastUtils

/**
 * Shows version, serial and device type from EventCenter. Cached values appear at once and
 * update when replies arrive.
 */
class VersionActivity : BaseUsbActivity() {
    private lateinit var titleBar: TitleBar
    private lateinit var versionText: TextView
    private lateinit var serialText: TextView
    private lateinit var deviceTypeText: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_system_version
    }

    override fun initViews() {
        titleBar = findViewById(R.id.tb_title)
        titleBar.setTitleOnly(R.string.home_system_version)
        titleBar.showLeftBtn()
        titleBar.refreshLayout()
        titleBar.setLeftBtnListener { finish() }

        versionText = findViewById(R.id.tv_software_version)
        serialText = findViewById(R.id.tv_sn)
        deviceTypeText = findViewById(R.id.tv_devicetype)

        EventCenter.softwareVersion
            .observe(mActivity) { s: String? ->
                versionText.text = s
            }
        EventCenter.serialNumber
            .observe(mActivity) { s: String? ->
                serialText.text = s
            }
        // No handler on this screen updates deviceType. The view shows whatever EventCenter
        // already holds.
        EventCenter.deviceType
            .observe(mActivity) { s: String? ->
                deviceTypeText.text = s
            }

        // Only false finishes the screen, after a toast. Null and true are ignored.
        EventCenter.connectState()
            .observe(this) { flag: Boolean? ->
                if (flag != null && !flag) {
                    ToastUtils.showMessageRes(R.string.device_upload)
                    mActivity.finish()
                }
            }
    }

    /**
     * Replies are matched by function code, not by send order, so they can be handled in any
     * order.
     */
    override fun initUsb() {
        sendData(SendPacketUtil.getVersion())
        sendData(SendPacketUtil.getSerial())
        sendData(SendPacketUtil.getBuild())
    }

    /**
     * Codes other than 4, 5 and 32 are ignored. Each case decodes the packet content with its own
     * parser before storing the value.
     */
    override fun onInpacketReceived(mInpacket: Inpacket) {
        val functionId = mInpacket.getFunctionCode()

        when (functionId.toInt()) {
            4 -> {
                AppLogger.e("DanaMorley CODE_FUNCTION_SERIAL")
                val packet = GetUSBSerialInpacket(mInpacket.content)
                val serialId = packet.getMovementSerial()
                // The view is not set directly here. Storing the value in EventCenter is what
                // triggers the serialText observer.
                EventCenter.setSerial(serialId)
            }

            // build information
            32 -> {
                val packet = GetUSBBuildInpacket(mInpacket.content)
                val date = packet.getBuild()
                // Only stored in EventCenter. No view on this screen shows it.
                EventCenter.updateBuild(date)
            }

            5 -> {
                AppLogger.e("DanaMorley CODE_FUNCTION_VERSION")
                val packet = GetUSBVersionInpacket(mInpacket.content)
                val version = packet.getSoftwareVersion()
                EventCenter.setSoftwareVersion(version)
            }
        }
    }
}
