/*
 * Shows the two indicator-light settings of the connected device and lets the user change either
 * one through a separate setting screen. On start it requests the indicator state over USB, and
 * replies with the matching command fill the power-on and normal settings and their color labels.
 * Tapping a row hands that setting's raw color, switch and state to USBIndicatoSetActivity. The
 * returned values are written back into the matching cached setting and its label. Rows do nothing
 * until a reply has filled their setting, and the screen closes when the connection reports false.
 */
package com.bralatro.usbinfo.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.usbinfo.R
import com.bralatro.widget.TitleBar
import event.EventCenter
import com.bralatro.usb.usb.IndicatorColor
import com.bralatro.usb.usb.IndicatorData
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.packet.common.GetIndicatorInpacket
import com.bralatro.usb.usb.Inpacket

class IndicatoActivity : BaseUsbActivity() {
    
    private lateinit var titleBar: TitleBar
    /**
     * Cached from the latest indicator reply. These stay null until a reply arrives and are edited
     * in place when the setting screen returns.
     */
    private var powerOnSetting: IndicatorData? = null
    private var normalSetting: IndicatorData? = null

    private fun onBackClicked(view: View) {
        mActivity.finish()
    }

    private fun onPowerOnClicked(view: View) {
        powerOnSetting?.let {
            startColorSetting(getString(R.string.usb_set_Indicator_poweron), it)
        }
    }

    private fun onNormalClicked(view: View) {
        normalSetting?.let {
            startColorSetting(getString(R.string.usb_set_Indicator_normal), it)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_set_indicato

    override fun initViews() {
        titleBar = findViewById(R.id.tb_title)
        titleBar.setTitleWithLeft(R.string.usb_set_Indicator)
        titleBar.setLeftBtnListener { 
            onBackClicked(it)
        }
        
        // 设置布局点击事件
        findViewById<View>(R.id.ll_poweron).setOnClickListener { 
            onPowerOnClicked(it)
        }
        
        findViewById<View>(R.id.ll_normal).setOnClickListener { 
            onNormalClicked(it)
        }
        // Only an explicit false closes the screen; a null state leaves it open.
        EventCenter.connectState().observe(this) { connected ->
            if (connected == false) {
                mActivity.finish()
            }
        }
    }

    override fun initUsb() {
        // This is the only request that fills the cached settings; its reply arrives through
        // onInpacketReceived.
        sendData(SendPacketUtil.getIndicatorState())
    }

    override fun onInpacketReceived(packet: Inpacket) {
        // Packets with any other command are ignored by this screen.
        if (packet.command == 0x89.toByte()) {
            // 指示灯状态应答
            val indicatorPacket = GetIndicatorInpacket(packet.content)
            // A reply to a light set holds that light only: the other keeps its setting.
            powerOnSetting = indicatorPacket.power ?: powerOnSetting
            normalSetting = indicatorPacket.normal ?: normalSetting

            // 更新开灯后颜色显示
            powerOnSetting?.let {
                findViewById<TextView>(R.id.tv_poweron_color).text = 
                    getString(powerOnSetting!!.color.colorName)
            }
            
            // 更新就绪灯颜色显示
            normalSetting?.let {
                findViewById<TextView>(R.id.tv_normal_color).text = 
                    getString(normalSetting!!.color.colorName)
            }
        }
    }

    /**
     * The state extra travels to the setting screen and comes back in its result, where it decides
     * which row the returned values update.
     */
    fun startColorSetting(title: String, setting: IndicatorData) {
        val intent = Intent(mActivity, USBIndicatoSetActivity::class.java).apply {
            putExtra("title", title)
            putExtra("color", setting.originalColor)
            putExtra("switch", setting.indicatorSwitch)
            putExtra("state", setting.state)
        }
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The qualified name is needed because the requestCode parameter shadows the companion
        // constant.
        if (requestCode == IndicatoActivity.requestCode && resultCode == RESULT_OK) {
            data?.let {
                // A missing color extra falls back to 0, and a missing state falls back to 1 (the
                // power-on light, as the module numbers them), which updates the power-on row.
                val color = it.getByteExtra("color", 0)
                val state = it.getIntExtra("state", 1)
                val switch = it.getBooleanExtra("switch", false)

                // 根据state更新对应的设置
                if (state == 1) { // 开灯后
                    // If no setting is cached yet, the label below still changes, but nothing is
                    // stored for the next tap to pass on.
                    powerOnSetting?.originalColor = color
                    powerOnSetting?.color = IndicatorColor.fromValue(color)
                    powerOnSetting?.indicatorSwitch = switch
                    findViewById<TextView>(R.id.tv_poweron_color).text = 
                        getString(IndicatorColor.fromValue(color).colorName)
                } else { // 就绪灯
                    normalSetting?.originalColor = color
                    normalSetting?.color = IndicatorColor.fromValue(color)
                    normalSetting?.indicatorSwitch = switch
                    findViewById<TextView>(R.id.tv_normal_color).text = 
                        getString(IndicatorColor.fromValue(color).colorName)
                }
            }
        }
    }

    companion object {
        private const val requestCode = 1
    }
}
