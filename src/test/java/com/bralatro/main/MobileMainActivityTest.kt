package com.bralatro.main

import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MobileMainActivityTest {

    @Test
    fun startShowsTabBarAndPagerWithOnePageATab() {
        val activity = Robolectric.buildActivity(MobileMainActivity::class.java).setup().get()
        val tabs = activity.findViewById<CommonTabLayout>(R.id.main_tab_layout)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertTrue(tabs.tabCount > 0)
        assertEquals(tabs.tabCount, pager.adapter!!.count)
        assertEquals(activity.getString(R.string.main_tab_files), tabs.getTitleView(tabs.tabCount - 1).text)
    }

    @Test
    fun backOnceShowsTheHintAndTwiceWithinTwoSecondsFinishes() {
        val activity = Robolectric.buildActivity(MobileMainActivity::class.java).setup().get()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.mc_exit_app_hint), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
