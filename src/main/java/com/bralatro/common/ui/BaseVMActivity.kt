/*
 * Base activity that sets up a light status bar in the initView hook, clears the activity through
 * ActivityCleaner after the base teardown and logs the top of the activity stack on each resume.
 */
package com.bralatro.common.ui

import android.util.Log
import androidx.viewbinding.ViewBinding
import com.bralatro.base.mvvm.v.BaseFrameActivity
import utils.ActivityCleaner
import utils.ActivityStackManager
import statusbar.StatusBarUtils

abstract class BaseVMActivity<VB : ViewBinding, VM> : BaseFrameActivity<VB, VM>() {

    override fun initView() {
        StatusBarUtils.setup(this)
        StatusBarUtils.setLightMode(this, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCleaner().clear(this)
    }

    override fun onResume() {
        super.onResume()
        val topActivityName = ActivityStackManager.topActivityName()
        Log.d("ActivityLifecycle", "ActivityStack: ${topActivityName}")
    }
}
