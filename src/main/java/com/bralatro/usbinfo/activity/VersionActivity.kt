package com.bralatro.usbinfo.activity

import android.widget.TextView
import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.usbinfo.R
import com.bralatro.widget.TitleBar
import protocol.BuildPacket
import protocol.IndicatorCommand
import protocol.InPacket
import protocol.SerialPacket
import protocol.SoftwareVersionPacket
import state.GlobalStateHolder
import util.DebugLog
import util.ToastUtil

/**
 * Shows version, serial and device type from GlobalStateHolder. Cached values appear at once and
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

    override fun initView() {
        titleBar = findViewById(R.id.tb_title)
        titleBar.setTitleOnly(R.string.home_system_version)
        titleBar.showLeftBtn()
        titleBar.refreshLayout()
        titleBar.setLeftBtnListener { finish() }

        versionText = findViewById(R.id.tv_software_version)
        serialText = findViewById(R.id.tv_sn)
        deviceTypeText = findViewById(R.id.tv_devicetype)

        GlobalStateHolder.getSoftwareVersion()
            .observe(getHostActivity()) { s: String? ->
                versionText.text = s
            }
        GlobalStateHolder.getSerial()
            .observe(getHostActivity()) { s: String? ->
                serialText.text = s
            }
        GlobalStateHolder.getDeviceType()
            .observe(getHostActivity()) { s: String? ->
                deviceTypeText.text = s
            }

        GlobalStateHolder.getConnectState()
            .observe(this) { flag: Boolean? ->
                if (flag != null && !flag) {
                    ToastUtil.showMessageRes(R.string.device_upload)
                    getHostActivity().finish()
                }
            }
    }

    /**
     * Three requests are sent back to back. Replies are matched by function code, so their order
     * does not matter.
     */
    override fun initData() {
        sendPacket(IndicatorCommand.getVersion())
        sendPacket(IndicatorCommand.getSerial())
        sendPacket(IndicatorCommand.getBuild())
    }

    override fun onReceivePacket(mInpacket: InPacket) {
        val functionId = mInpacket.getFunctionCode()

        // 4 is serial, 32 is build and 5 is version. Any other code is ignored.
        when (functionId.toInt()) {
            4 -> {
                DebugLog.e("DanaMorley CODE_FUNCTION_SERIAL")
                val packet = SerialPacket(mInpacket.getData())
                val serialId = packet.getMovementSerial()
                GlobalStateHolder.setSerial(serialId)
            }

            // build information
            32 -> {
                val packet = BuildPacket(mInpacket.getData())
                val date = packet.getBuild()
                // Only stored in GlobalStateHolder. No view on this screen shows it.
                GlobalStateHolder.setBuild(date)
            }

            5 -> {
                DebugLog.e("DanaMorley CODE_FUNCTION_VERSION")
                val packet = SoftwareVersionPacket(mInpacket.getData())
                val version = packet.getSoftwareVersion()
                GlobalStateHolder.setSoftwareVersion(version)
            }
        }
    }
}
