/*
 * Common activity base that subclasses extend by supplying getLayoutId and initViews. onCreate
 * applies immersive sticky flags that hide the navigation bar, stores the class name and activity
 * reference, registers with the default EventBus and colors the status bar; onDestroy clears
 * handler callbacks and unregisters. Multiple-permission results are split into granted or denied
 * hooks, and a single non-cancelable progress dialog is managed. AutoSize adaptation scales the
 * shorter screen side against a 360dp design, and events arrive through the main-thread
 * onMessageEvent that subclasses override.
 */
package com.bralatro.modulebase.base

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.bralatro.base.event.BaseEventBus
import com.bralatro.modulebase.R
import ui.ProgressDialog
import filemanage.MediaViewModel
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.internal.CustomAdapt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import statusbar.StatusBarUtils

abstract class PFBaseActivity : FragmentActivity(), CustomAdapt {
    /**
     * Never assigned here; subclasses may leave it unset because removeHandlerCallbacks checks
     * isInitialized first.
     */
    @Volatile
    protected lateinit var mHandler: Handler
    protected lateinit var className: String
    protected lateinit var mActivity: FragmentActivity
    private var mProgressDialog: ProgressDialog? = null

    /**
     * 0 selects color_title_background; any other value is passed to getColor as a color resource
     * id.
     */
    open val statusBarColor: Int
        get() = 0
    /**
     * When true, onCreate calls MediaViewModel.init with this activity.
     */
    open val isChangeLanguageContextWrapper: Boolean
        get() = false

    abstract fun getLayoutId(): Int
    abstract fun initViews()

    /**
     * Registered as a property initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onPermissionResult(permissions)
    }

    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        // Keeps only the denied entries in result order; for example {CAMERA=true,
        // RECORD_AUDIO=false} calls onPermissionDenied([RECORD_AUDIO]), while an empty result map
        // calls onPermissionGranted.
        var tempPermissions = LinkedHashMap<String, Boolean>()
        permissions.entries.forEach {
            if (!it.value) {
                tempPermissions[it.key] = it.value
            }
        }

        if (tempPermissions.keys.isEmpty()) {
            onPermissionGranted()
        } else {
            onPermissionDenied(tempPermissions.keys.toList())
        }
    }

    open fun onPermissionGranted() {

    }

    open fun onPermissionDenied(deniedList:List<String>) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        className = this::class.java.name
        mActivity = this
        if (isChangeLanguageContextWrapper) {

            MediaViewModel.init(this)
        }

        // Registration works because this class declares the @Subscribe method onMessageEvent.
        EventBus.getDefault().register(this)
        if (statusBarColor == 0) {
            StatusBarUtils.setColor(this@PFBaseActivity, getColor(R.color.color_title_background))
        } else {
            StatusBarUtils.setColor(this@PFBaseActivity, getColor(statusBarColor))
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        removeHandlerCallbacks()
        EventBus.getDefault().unregister(this)
    }

    protected fun removeHandlerCallbacks() {
        // The isInitialized check avoids an access error when no subclass assigned the handler.
        if (this::mHandler.isInitialized && mHandler != null) {
            mHandler.removeCallbacksAndMessages(null)
        }
    }
    /**
     * 显示锁定进度框
     */
    open fun showProgressDialog() {
        // An already showing dialog is dismissed before being replaced, so only one dialog is
        // referenced at a time.
        mProgressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        mProgressDialog = ProgressDialog(mActivity)
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.setMessage("")
        var mSystemUiVisibility = mActivity.window.decorView.systemUiVisibility
        // Only an exact LAYOUT_STABLE value is copied to the dialog; any other value, including
        // the flags set in onCreate, gives the dialog hidden navigation with sticky immersion.
        if (mSystemUiVisibility == View.SYSTEM_UI_FLAG_LAYOUT_STABLE) {
            if (mProgressDialog != null && mProgressDialog!!.window != null && mProgressDialog!!.window!!.decorView != null) {
                mProgressDialog!!.window!!.decorView
                    .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } else {
            if (mProgressDialog != null && mProgressDialog!!.window != null && mProgressDialog!!.window!!.decorView != null) {
                mProgressDialog!!.window!!.decorView
                    .systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        }
        // Prevents showing a window for an activity that is finishing or already destroyed.
        if (!mActivity.isFinishing && !mActivity.isDestroyed) {
            mProgressDialog!!.show()
        }
    }

    /**
     * 取消锁定进度框
     */
    open fun dismissProgressDialog() {
        // Cancels without clearing the reference, so the next showProgressDialog call replaces it.
        if (mProgressDialog != null) {
            mProgressDialog!!.cancel()
        }
    }

    override fun isBaseOnWidth(): Boolean {
        // Portrait, for example 1080x1920, adapts by width and landscape by height, so the shorter
        // side maps to the 360dp design size.
        return AutoSizeConfig.getInstance().screenWidth < AutoSizeConfig.getInstance().screenHeight
    }

    override fun getSizeInDp(): Float {
        return 360F
    }

    /**
     * Base handler does nothing; subclasses override it and receive events on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: BaseEventBus) {

    }
}
