/*
 * Settings screen with three toggle icons and two entries that open sub-screens. initViews sets
 * the title, routes each click to a static helper in the companion object, then sets each toggle's
 * selected state from AppSettings. Each toggle flips its AppSettings flag and then reads the flag
 * back into the icon, so the icon shows the stored value rather than its own earlier state. The
 * screen also closes itself when EventCenter's finish LiveData emits false.
 */
package com.bralatro.usbinfo.activity

import android.content.Intent
import android.view.View

import app.camera.AppSettings

import com.bralatro.modulebase.base.BaseTitleActivity
import com.bralatro.usbinfo.R

import event.EventCenter

class USBSettingActivity : BaseTitleActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initViews() {
        mTitleBar.setTitleWithLeft(R.string.mc_settings)

        findViewById<View>(R.id.iv_visual_photo).setOnClickListener { USBSettingActivity.toggleVisualPhoto(this, it) }
        findViewById<View>(R.id.iv_photo_in_photo).setOnClickListener { USBSettingActivity.togglePhotoInPhoto(this, it) }
        findViewById<View>(R.id.iv_take_photo_sound).setOnClickListener { USBSettingActivity.toggleTakePhotoSound(this, it) }
        findViewById<View>(R.id.ll_water_mark).setOnClickListener { USBSettingActivity.openWaterMark(this, it) }
        findViewById<View>(R.id.ll_Indicato).setOnClickListener { USBSettingActivity.openIndicator(this, it) }
        // Runs after the click listeners are set, so the icons start out matching the current
        // AppSettings values.
        initSettingStates()
    }

    private fun initSettingStates() {
        // The observer is bound to this activity's lifecycle; only a value of exactly false
        // finishes the screen, while true or null are ignored.
        EventCenter.finishLiveData().observe(this) { finish ->
            if (finish == false) mActivity.finish()
        }
        findViewById<View>(R.id.iv_visual_photo).isSelected = AppSettings.isVisualPhotoEnabled
        findViewById<View>(R.id.iv_photo_in_photo).isSelected = AppSettings.isPipEnabled
        findViewById<View>(R.id.iv_take_photo_sound).isSelected = AppSettings.isTakePhotoSoundEnabled
    }

    companion object {
        @JvmStatic
        private fun toggleVisualPhoto(self: USBSettingActivity, view: View) {
            // The flag is flipped first and then read back into the icon, so a stored false
            // becomes true and the icon turns selected.
            AppSettings.isVisualPhotoEnabled = !AppSettings.isVisualPhotoEnabled
            self.findViewById<View>(R.id.iv_visual_photo).isSelected = AppSettings.isVisualPhotoEnabled
        }

        @JvmStatic
        private fun togglePhotoInPhoto(self: USBSettingActivity, view: View) {
            AppSettings.isPipEnabled = !AppSettings.isPipEnabled
            self.findViewById<View>(R.id.iv_photo_in_photo).isSelected = AppSettings.isPipEnabled
        }

        @JvmStatic
        private fun toggleTakePhotoSound(self: USBSettingActivity, view: View) {
            // This toggle writes through setTakePhotoSoundEnabled, but the icon is still set from
            // the value read back afterwards.
            AppSettings.setTakePhotoSoundEnabled(!AppSettings.isTakePhotoSoundEnabled)
            self.findViewById<View>(R.id.iv_take_photo_sound).isSelected = AppSettings.isTakePhotoSoundEnabled
        }

        @JvmStatic
        private fun openWaterMark(self: USBSettingActivity, view: View) {
            // Sub-screens are started with mActivity as the Intent context.
            self.startActivity(Intent(self.mActivity, WaterMarkActivity::class.java))
        }

        @JvmStatic
        private fun openIndicator(self: USBSettingActivity, view: View) {
            self.startActivity(Intent(self.mActivity, IndicatorActivity::class.java))
        }
    }
}
