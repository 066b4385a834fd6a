/*
 * Main launcher screen, which hosts a pager that tabs built from the main menu info drive, and
 * changes the preferred network transport when a tab is picked. BaseActivity.onCreate sets the
 * layout and calls initViews inside super.onCreate, so views are bound, tabs wired and the USB
 * intent checked before init() runs its task-root check. Leaving needs two back presses within
 * exitIntervalMillis.
 */
package com.bralatro.main

import android.content.Intent
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.bralatro.base.utils.network.NetworkUtils
import com.bralatro.modulebase.base.BaseActivity
import com.bralatro.widget.CustomViewPager
import ui.MainPagerAdapter
import util.AppContext
import util.AppLogger
import util.ToastUtils
import menu.MenuInfoUtils

class MobileMainActivity : BaseActivity(), OnTabSelectListener {
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private val exitIntervalMillis: Int = 2000
    /**
     * Starting at 0 means the first press always shows the hint, since 0 + 2000 is far below the
     * current time.
     */
    private var lastBackPressTime:Long = 0
    private lateinit var mAdapter: MainPagerAdapter
    private lateinit var mMainPager: CustomViewPager
    private lateinit var mCommonTabLayout: CommonTabLayout

    private fun handleUsbAttachIntent() {
        val action = intent?.action
        // A null action makes the safe call yield null, which is not equal to true, so the flag
        // stays untouched.
        if (intent != null && action?.contains("android.hardware.usb.action.USB_DEVICE_ATTACHED") == true) {
            // USB 设备接入
            AppContext.usbAttached = true
        }
    }

    private fun setupTabsAndPager() {
        val menuInfo = MenuInfoUtils.getMianMenuInfo(this)
        mCommonTabLayout.setTabData(menuInfo.tabEntities)
        mCommonTabLayout.setNeedScale(true)

        mAdapter = MainPagerAdapter(supportFragmentManager, menuInfo.fragments, menuInfo.titles)
        mMainPager.adapter = mAdapter
        // Setting the limit to the tab count keeps every page's fragment alive when switching, for
        // example 4 for four tabs.
        mMainPager.offscreenPageLimit = menuInfo.tabEntities.size

        mCommonTabLayout.setOnTabSelectListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen has to be installed before super.onCreate, which also inflates the
        // layout.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        // 判断程序是否在栈顶
        if (!isTaskRoot) {
            val intent = getIntent()
            if (intent != null) {
                val action = intent.action
                // A launcher MAIN intent reaching an instance that is not the task root means a
                // task already exists, so this extra copy finishes instead of stacking on top.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_main
    }

    override fun initViews() {
        mMainPager = findViewById<CustomViewPager>(R.id.viewPager)
        // Pages change through onTabSelect, which sets currentItem directly.
        mMainPager.setNoScroll(true)
        mCommonTabLayout = findViewById<CommonTabLayout>(R.id.main_tab_layout)
        setupTabsAndPager()
        handleUsbAttachIntent()
    }

    override fun onTabSelect(position: Int) {
        // Tab 2 requests the cellular network and every other tab requests Wi-Fi. The mobile
        // log is written only when the callback reports true.
        if (position == 2) {
            AppLogger.info("开始切换为移动网络")
            NetworkUtils.requestNetwork(mActivity, NetworkCapabilities.TRANSPORT_CELLULAR) {
                if(it) {
                    AppLogger.info("已切换为移动网络")
                }
            }
        } else {
            AppLogger.info("开始切换为wifi网络")
            NetworkUtils.requestNetwork(mActivity, NetworkCapabilities.TRANSPORT_WIFI) {
                AppLogger.info("已切换为wifi网络")
            }
        }
        // Tab bar and pager are set to the same index so they stay in step.
        mCommonTabLayout.currentTab = position
        mMainPager.currentItem = position
    }

    override fun onTabReselect(position: Int) {
        // Handle tab reselection if needed
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every fragment currently attached gets each result, so fragments must check requestCode
        // themselves.
        for (fragment in this.supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Example: a press at 10000 ms stores that time; a second press at 11500 satisfies 12000 >
        // 11500 and exits, while one at 12500 shows the hint again and restarts the window.
        if (lastBackPressTime + exitIntervalMillis > System.currentTimeMillis()) {
            super.onBackPressed()
            mActivity.finish()
        } else {
            ToastUtils.show(R.string.mc_exit_app_hint)
            lastBackPressTime = System.currentTimeMillis()
        }
    }
}
