/*
 * Robolectric tests that start the version, settings, video-measure and indicator screens straight
 * from intents, with a CameraModule reached through a ModuleLink, and check what each screen shows
 * and writes back. Every test shares one order of setup: the link is reset, bound and connected
 * before any screen starts. Every screen built by start is kept in screens, so tearDown can
 * destroy it before the link closes. Moving from one screen to another is done by opened, which
 * clicks a row and returns the intent Robolectric recorded; start then builds the activity that
 * intent names. Text that comes from the module arrives asynchronously, so it is checked through
 * link.await.
 */
package com.bralatro.usbinfo.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.camera.AppSettings
import com.bralatro.usbinfo.ModuleLink
import com.bralatro.usbinfo.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.CameraModule

/**
 * The screens of another version, each started directly (nothing in this version opens them), with
 * the stand-in module on the USB link as ModuleScreensTest drives it.
 */
@RunWith(RobolectricTestRunner::class)
class OtherVersionScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = CameraModule()
    private val link = ModuleLink(module)
    /**
     * Controllers of every screen built by start, destroyed in tearDown so that none outlives its
     * test.
     */
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // The link is reset, bound and connected before any test starts a screen, so the module is
        // already on the link when a screen first asks it for data.
        link.reset()
        link.bindService()
        link.connect()
    }

    @After
    fun tearDown() {
        // Screens are destroyed before the link is closed.
        screens.forEach { it.destroy() }
        link.close()
    }

    @Test
    fun versionScreenShowsTheModulesSerialAndSoftwareVersion() {
        module.movementSerial = "TM2507-008811"
        module.softwareVersion = "V2.4.1"
        val screen = start<VersionActivity>(Intent(app, VersionActivity::class.java))
        // The module's values are set before the screen starts, so the await passes only once both
        // fields show what the module reported.
        link.await { text(screen, R.id.tv_sn) == module.movementSerial && text(screen, R.id.tv_software_version) == module.softwareVersion }
    }

    @Test
    fun settingSwitchesFlipTheirFlagsRowsOpenTheirScreensAndTheMeasureTargetIsKept() {
        val settings = start<SettingActivity>(Intent(app, SettingActivity::class.java))
        val switches = listOf(R.id.iv_visual_photo, R.id.iv_photo_in_photo, R.id.iv_take_photo_sound)
        // Each switch is clicked once, and the expected states after that are true, true, false,
        // so the two photo switches began off and the sound switch began on.
        switches.forEach { settings.findViewById<View>(it).performClick() }
        // The view's selected state and the AppSettings flag must agree for every switch.
        assertEquals(listOf(true, true, false), switches.map { settings.findViewById<View>(it).isSelected })
        assertEquals(
            listOf(true, true, false),
            listOf(AppSettings.isVisualPhotoEnabled, AppSettings.isPipEnabled, AppSettings.isTakePhotoSoundEnabled)
        )
        // Each row click must start its matching screen; opened returns the recorded intent so the
        // class name can be compared.
        val rows = listOf(R.id.ll_video_measure, R.id.ll_water_mark, R.id.ll_Indicato).map { opened(settings, it) }
        assertEquals(
            listOf(VideoMeasureActivity::class.java.name, WaterMarkActivity::class.java.name, IndicatoActivity::class.java.name),
            rows.map { it.component!!.className }
        )

        // Picking position 2 in one VideoMeasureActivity and then starting a new one from the same
        // intent checks that the choice is kept past the first screen: the new screen names
        // R.string.wildboar at row 2, and the status mark is visible only there.
        row(start<VideoMeasureActivity>(rows[0]), 2).performClick()
        val again = start<VideoMeasureActivity>(rows[0])
        assertEquals(app.getString(R.string.wildboar), text(row(again, 2), R.id.tv_name))
        assertEquals(listOf(false, false, true, false), (0 until 4).map { row(again, it).findViewById<View>(R.id.iv_status).isVisible })
    }

    @Test
    fun indicatorScreensReadAndSetTheModulesLights() {
        val indicator = start<IndicatoActivity>(Intent(app, IndicatoActivity::class.java))
        // Before any asserting, the await lets the module's indicator reply reach the screen.
        link.await { text(indicator, R.id.tv_poweron_color) == app.getString(R.string.mc_set_Indicator_green) }
        assertEquals(app.getString(R.string.mc_set_Indicator_blue), text(indicator, R.id.tv_normal_color))

        val request = opened(indicator, R.id.ll_poweron)
        val set = start<USBIndicatoSetActivity>(request)
        // Picking row 0 on the set screen sends the power-on light's new setting; the module then
        // holds 1 and 0x01 for indicator 1.
        row(set, 0).performClick()
        link.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mc_mobile_common_bec_operate_success) }
        assertEquals(listOf(1, 0x01), module.indicators.getValue(1).toList())
        set.finish()
        // Hands the set screen's result back to the indicator screen as Android would when the set
        // screen finishes, so the power-on colour changes to red while the normal colour stays
        // blue.
        shadowOf(indicator).receiveResult(request, shadowOf(set).resultCode, shadowOf(set).resultIntent)
        assertEquals(app.getString(R.string.mc_set_Indicator_red), text(indicator, R.id.tv_poweron_color))
        assertEquals(app.getString(R.string.mc_set_Indicator_blue), text(indicator, R.id.tv_normal_color))
        // the normal light's row still opens its screen, on the module's setting
        assertEquals(0x04.toByte(), opened(indicator, R.id.ll_normal).getByteExtra("color", 0))
    }

    /**
     * Clicks the row and returns the intent the screen started, or null when the click started
     * nothing.
     */
    private fun opened(screen: Activity, row: Int): Intent {
        screen.findViewById<View>(row).performClick()
        return shadowOf(screen).nextStartedActivity
    }

    /**
     * Builds whatever activity the intent's component names, so one helper serves both intents
     * built here and intents taken from opened; the unchecked cast holds only if the caller's T
     * matches that class. setup runs create through resume, and the controller is recorded for
     * tearDown.
     */
    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }.get()
    }

    /**
     * The item view at that adapter position of rv_content; the !! fails the test if the list has
     * not laid out that position.
     */
    private fun row(screen: Activity, position: Int) =
        screen.findViewById<RecyclerView>(R.id.rv_content).findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(view: Activity, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
