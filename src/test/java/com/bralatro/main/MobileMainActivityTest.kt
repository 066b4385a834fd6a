/*
 * Checks the main screen: one tab per pager page, titled device and files. It also checks that
 * selecting a tab moves the pager and asks for that tab's network, that each switch replaces the
 * earlier request, and that a second back press exits.
 */
package com.bralatro.main

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MobileMainActivityTest {
    /**
     * Every controller that start creates is kept, so tearDown can take each screen down in
     * lifecycle order.
     */
    private val started = ArrayList<ActivityController<MobileMainActivity>>()

    @After
    fun tearDown() {
        // The device page outlives its screen on the event bus until the screen goes.
        started.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun startShowsTabBarAndPagerWithOnePageATab() {
        val activity = start()
        val tabs = activity.findViewById<CommonTabLayout>(R.id.main_tab_layout)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, tabs.tabCount)
        // The pager must have one page per tab, two in all.
        assertEquals(tabs.tabCount, pager.adapter!!.count)
        assertEquals(activity.getString(R.string.main_tab_device), tabs.getTitleView(0).text)
        assertEquals(activity.getString(R.string.main_tab_files), tabs.getTitleView(1).text)
    }

    @Test
    fun selectingATabMovesThePagerAndAsksForTheTabsNetwork() {
        val activity = start()
        val tabs = activity.findViewById<CommonTabLayout>(R.id.main_tab_layout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // Clicking the second tab view inside the strip's first child must move the pager to page
        // 1.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)

        // A Wi-Fi network comes up: only a request for Wi-Fi is answered by it, and the app binds to it.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetwork.newInstance(7)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // The Wi-Fi transport lets only a Wi-Fi request match; NOT_VCN_MANAGED is added because
        // requests built the default way ask for it.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
        shadowOf(connectivity).setNetworkCapabilities(wifi, capabilities)
        // Idling runs the work queued on the main looper before the binding is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(wifi, connectivity.boundNetworkForProcess)
    }

    @Test
    fun eachTabSwitchReplacesTheLastNetworkRequest() {
        val activity = start()
        val tabs = activity.findViewById<CommonTabLayout>(R.id.main_tab_layout).getChildAt(0) as ViewGroup
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        tabs.getChildAt(1).performClick()
        // The count after the first selection is the baseline. Going to tab 0 and back must leave
        // it unchanged, so each switch releases the previous request.
        val requests = shadowOf(connectivity).networkCallbacks.size
        tabs.getChildAt(0).performClick()
        tabs.getChildAt(1).performClick()
        assertEquals(requests, shadowOf(connectivity).networkCallbacks.size)
    }

    @Test
    fun backOnceShowsTheHintAndTwiceWithinTwoSecondsFinishes() {
        val activity = start()
        // The first press only shows the hint toast and keeps the screen open.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.mc_exit_app_hint), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // The second press comes right after the first, well inside the window, and finishes the
        // screen.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * setup takes the screen to resumed, and the controller is recorded for tearDown.
     */
    private fun start(): MobileMainActivity =
        Robolectric.buildActivity(MobileMainActivity::class.java).setup().also { started += it }.get()
}
