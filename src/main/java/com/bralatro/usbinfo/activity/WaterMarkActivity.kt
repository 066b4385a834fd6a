/*
 * Lets the user turn individual watermark overlays on or off, each stored in AppSettings under a
 * string key. Each icon's click flips the stored flag and then reads it back to set the icon's
 * selected state. The view therefore mirrors what AppSettings holds rather than its own earlier
 * state. initSwitches seeds every icon from AppSettings when the views are built. It also closes
 * the screen once EventCenter reports the device detached.
 */
package com.bralatro.usbinfo.activity

import android.view.View
import com.bralatro.modulebase.base.BaseTitleActivity
import com.bralatro.usbinfo.R
import app.camera.AppSettings
import event.EventCenter

class WaterMarkActivity : BaseTitleActivity() {

    override fun getLayoutId() = R.layout.activity_water_mark

    override fun initViews() {
        mTitleBar.setTitleWithLeft(R.string.mc_water_mark_logo)
        // The key passed to toggleSetting must match the key read back on the next line, or the
        // icon would show a different setting.
        findViewById<View>(R.id.iv_time_no_dot).setOnClickListener {
            toggleSetting("time_no_dot")
            it.isSelected = AppSettings.isSettingEnabled("time_no_dot")
        }
        findViewById<View>(R.id.iv_region).setOnClickListener {
            toggleSetting("region")
            it.isSelected = AppSettings.isSettingEnabled("region")
        }
        findViewById<View>(R.id.iv_latitude_longitude).setOnClickListener {
            toggleSetting("latitude_longitude")
            it.isSelected = AppSettings.isSettingEnabled("latitude_longitude")
        }
        findViewById<View>(R.id.iv_weather).setOnClickListener {
            toggleSetting("weather")
            it.isSelected = AppSettings.isSettingEnabled("weather")
        }
        findViewById<View>(R.id.iv_compass).setOnClickListener {
            toggleSetting("compass")
            it.isSelected = AppSettings.isSettingEnabled("compass")
        }
        findViewById<View>(R.id.iv_logo_overlay).setOnClickListener {
            toggleSetting("logo_overlay")
            it.isSelected = AppSettings.isSettingEnabled("logo_overlay")
        }
        initSwitches()
    }

    private fun initSwitches() {
        findViewById<View>(R.id.iv_time_no_dot).isSelected = AppSettings.isSettingEnabled("time_no_dot")
        findViewById<View>(R.id.iv_region).isSelected = AppSettings.isSettingEnabled("region")
        findViewById<View>(R.id.iv_latitude_longitude).isSelected = AppSettings.isSettingEnabled("latitude_longitude")
        findViewById<View>(R.id.iv_weather).isSelected = AppSettings.isSettingEnabled("weather")
        findViewById<View>(R.id.iv_compass).isSelected = AppSettings.isSettingEnabled("compass")
        findViewById<View>(R.id.iv_logo_overlay).isSelected = AppSettings.isSettingEnabled("logo_overlay")
        EventCenter.deviceAttached.observe(this) {
            if (it == false) mActivity.finish() // 设备断开
        }
    }

    private fun toggleSetting(key: String) {
        // The flag is read, then written back inverted. If isSettingEnabled("compass") returns
        // false, true is stored, and the next click stores false again.
        AppSettings.setSetting(key, !AppSettings.isSettingEnabled(key))
    }

}
