/*
 * Presents the app's settings: three photo toggles stored in AppSettings and rows that open the
 * video measure, watermark and indicator screens. initViews wires every click handler and then
 * calls initPhotoSettings, which syncs each toggle icon with its stored value and closes the
 * screen when the connection reports false. Each toggle handler flips the stored value and then
 * reads it back into its icon, so the icon follows AppSettings rather than its own previous state.
 */
package com.bralatro.usbinfo.activity

import android.content.Intent
import android.view.View
import com.bralatro.modulebase.base.BaseTitleActivity
import com.bralatro.usbinfo.R
import app.camera.AppSettings
import event.EventCenter

class SettingActivity : BaseTitleActivity() {
    private fun initPhotoSettings() {
        // Only an explicit false finishes the screen; a null state leaves it open.
        EventCenter.connectState().observe(this) { connected ->
            if (connected == false) {
                mActivity.finish()
            }
        }
        findViewById<View>(R.id.iv_visual_photo).isSelected = AppSettings.isVisualPhotoEnabled
        findViewById<View>(R.id.iv_photo_in_photo).isSelected = AppSettings.isPipEnabled
        findViewById<View>(R.id.iv_take_photo_sound).isSelected = AppSettings.isTakePhotoSoundEnabled
    }

    private fun onVisualPhotoClicked(view: View) {
        AppSettings.isVisualPhotoEnabled = !AppSettings.isVisualPhotoEnabled
        findViewById<View>(R.id.iv_visual_photo).isSelected = AppSettings.isVisualPhotoEnabled
    }

    private fun onPhotoInPhotoClicked(view: View) {
        AppSettings.isPipEnabled = !AppSettings.isPipEnabled
        findViewById<View>(R.id.iv_photo_in_photo).isSelected = AppSettings.isPipEnabled
    }

    private fun onTakePhotoSoundClicked(view: View) {
        // This preference is written through a setter call, unlike the two property toggles above.
        AppSettings.setTakePhotoSoundEnabled(!AppSettings.isTakePhotoSoundEnabled)
        findViewById<View>(R.id.iv_take_photo_sound).isSelected = AppSettings.isTakePhotoSoundEnabled
    }

    private fun onVideoMeasureClicked(view: View) {
        startActivity(Intent(mActivity, VideoMeasureActivity::class.java))
    }

    private fun onWaterMarkClicked(view: View) {
        startActivity(Intent(mActivity, WaterMarkActivity::class.java))
    }

    private fun onIndicatorClicked(view: View) {
        startActivity(Intent(mActivity, IndicatoActivity::class.java))
    }

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initViews() {
        mTitleBar.setTitleWithLeft(R.string.settings)
        findViewById<View>(R.id.iv_visual_photo).setOnClickListener { 
            onVisualPhotoClicked(it)
        }
        findViewById<View>(R.id.iv_photo_in_photo).setOnClickListener { 
            onPhotoInPhotoClicked(it)
        }
        findViewById<View>(R.id.iv_take_photo_sound).setOnClickListener { 
            onTakePhotoSoundClicked(it)
        }
        // The settings layout is shared with USBSettingActivity, which has no video measure row.
        findViewById<View>(R.id.ll_video_measure).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_video_measure).setOnClickListener { 
            onVideoMeasureClicked(it)
        }
        findViewById<View>(R.id.ll_water_mark).setOnClickListener { 
            onWaterMarkClicked(it)
        }
        findViewById<View>(R.id.ll_Indicato).setOnClickListener { 
            onIndicatorClicked(it)
        }
        // This runs last, so the icons show the stored values as soon as the views are wired.
        initPhotoSettings()
    }
}
