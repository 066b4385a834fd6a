/*
 * Shows the connected USB device's serial number and software build. initUsb sends two requests,
 * serial then build, and onInpacketReceived parses each reply by message type and pushes the value
 * into EventCenter. The observers registered in initViews then copy those values into the text
 * views. The screen closes with a toast once EventCenter reports that the device is no longer
 * attached.
 */
package com.bralatro.usbinfo.activity

import android.widget.TextView
import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.usb.usb.Inpacket
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.USBMessageType
import com.bralatro.usb.usb.packet.common.GetUSBBuildInpacket
import com.bralatro.usb.usb.packet.common.GetUSBSerialInpacket
import com.bralatro.usbinfo.R
import com.bralatro.widget.TitleBar
import util.AppLogger
import util.ToastUtils
import event.EventCenter

class VersionInfoActivity : BaseUsbActivity() {

    private lateinit var mTitleBar: TitleBar
    private lateinit var mTvSerial: TextView
    private lateinit var mTvSoftwareVersion: TextView
    private lateinit var deviceTypeText: TextView

    override fun getLayoutId() = R.layout.activity_system_version

    override fun initViews() {
        mTitleBar = findViewById(R.id.tb_title)
        mTitleBar.setTitleOnly(R.string.mc_system_version)
        mTitleBar.showLeftBtn()
        mTitleBar.hideRightBtn()
        mTitleBar.setLeftBtnListener { finish() }
        mTvSoftwareVersion = findViewById(R.id.tv_software_version)
        mTvSerial = findViewById(R.id.tv_sn)
        deviceTypeText = findViewById(R.id.tv_devicetype)
        // The text views change only through these observers, because onInpacketReceived writes to
        // EventCenter and never to the views.
        EventCenter.softwareVersion.observe(mActivity) { mTvSoftwareVersion.text = it }
        EventCenter.serialNumber.observe(mActivity) { mTvSerial.text = it }
        EventCenter.deviceAttached.observe(this) {
            // This compares with false instead of testing a Boolean, so a null value leaves the
            // screen open.
            if (it == false) {
                ToastUtils.show(R.string.mc_device_detached)
                mActivity.finish()
            }
        }
    }

    override fun initUsb() {
        sendData(SendPacketUtil.getSerial())
        sendData(SendPacketUtil.getBuild())
    }

    override fun onInpacketReceived(mInpacket: Inpacket) {
        // Replies of any other message type are ignored.
        when (mInpacket.msgType) {
            USBMessageType.SERIAL -> {
                val inpacket = GetUSBSerialInpacket(mInpacket.content)
                EventCenter.setSerial(inpacket.movementSerial)
                AppLogger.e("设备型号：" + inpacket.movementSerial)
            }
            USBMessageType.BUILD -> {
                val inpacket = GetUSBBuildInpacket(mInpacket.content)
                EventCenter.setSoftwareVersion(inpacket.build)
                AppLogger.e("软件版本：" + inpacket.build)
            }
            else -> {}
        }
    }

}
