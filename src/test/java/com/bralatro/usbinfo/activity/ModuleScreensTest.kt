/*
 * Starts each module screen as a Robolectric activity, with ConnectService bound and CameraModule
 * connected through ModuleLink. It then checks what the screen shows and what it changes on the
 * module or in AppSettings. Sub-screens start from the Intent a settings row really launches,
 * through opened and start, so their class and extras come from the app. Every activity started is
 * kept in screens and destroyed after the test, before the link closes.
 */
package com.bralatro.usbinfo.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.camera.AppSettings
import com.bralatro.usbinfo.ModuleLink
import com.bralatro.usbinfo.R
import event.EventCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
 * The screens that talk to the module, each started the way the app starts it, with the stand-in
 * module on the USB link; the link is driven as ConnectServiceTest drives it.
 */
@RunWith(RobolectricTestRunner::class)
class ModuleScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = CameraModule()
    private val link = ModuleLink(module)
    /**
     * Holds every activity start() builds, so tearDown can destroy it and no screen outlives its
     * test.
     */
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        link.reset()
        link.bindService()
    }

    @After
    fun tearDown() {
        // Screens go first, while the service they talk to is still bound.
        screens.forEach { it.destroy() }
        link.close()
    }

    @Test
    fun connectHelpShowsTheEnglishPictureOutsideChinese() {
        val english = start<ConnectHelpActivity>(Intent(app, ConnectHelpActivity::class.java))
        // The centre pixel tells the two pictures apart, and it must change once the qualifiers
        // switch to zh.
        assertEquals(0xFF43A047.toInt(), centre(english.findViewById(R.id.iv_connect_help)))

        // New qualifiers apply only to activities created after this call, hence the second start.
        RuntimeEnvironment.setQualifiers("zh")
        val chinese = start<ConnectHelpActivity>(Intent(app, ConnectHelpActivity::class.java))
        assertEquals(0xFF1E88E5.toInt(), centre(chinese.findViewById(R.id.iv_connect_help)))
    }

    @Test
    fun connectHelpBackClosesTheScreenInChinese() {
        RuntimeEnvironment.setQualifiers("zh")
        val help = start<ConnectHelpActivity>(Intent(app, ConnectHelpActivity::class.java))
        help.findViewById<View>(R.id.back).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun versionScreenShowsTheModulesSerialAndBuildAndClosesOnUnplug() {
        module.movementSerial = "TM2507-004217"
        module.build = "2031-07-04 09:30"
        // The module is connected before the screen starts, so the screen's queries reach it.
        link.connect()
        val screen = start<VersionInfoActivity>(Intent(app, VersionInfoActivity::class.java))
        // Waits for both labels, since their values come back from the module asynchronously.
        link.await { text(screen, R.id.tv_sn) == module.movementSerial && text(screen, R.id.tv_software_version) == module.build }

        module.unplug(app)
        EventCenter.disconnect() // what the device page does on USB_DEVICE_DETACHED
        // The screen closes itself once it hears the disconnect.
        link.await { screen.isFinishing }
    }

    @Test
    fun settingsSwitchesFlipTheirFlagsAndRowsOpenTheSubScreens() {
        link.connect()
        val settings = start<USBSettingActivity>(Intent(app, USBSettingActivity::class.java))
        val switches = listOf(R.id.iv_visual_photo, R.id.iv_photo_in_photo, R.id.iv_take_photo_sound)
        // At the start, the first two switches are off and the sound switch is on.
        assertEquals(listOf(false, false, true), switches.map { settings.findViewById<View>(it).isSelected })

        switches.forEach { settings.findViewById<View>(it).performClick() }
        assertEquals(listOf(true, true, false), switches.map { settings.findViewById<View>(it).isSelected })
        // Each click also writes the matching AppSettings flag.
        assertEquals(
            listOf(true, true, false),
            listOf(AppSettings.isVisualPhotoEnabled, AppSettings.isPipEnabled, AppSettings.isTakePhotoSoundEnabled)
        )
        assertEquals(WaterMarkActivity::class.java.name, opened(R.id.ll_water_mark).component!!.className)
        assertEquals(IndicatorActivity::class.java.name, opened(R.id.ll_Indicato).component!!.className)
    }

    @Test
    fun watermarkSwitchesKeepTheirValuesAcrossARestart() {
        link.connect()
        val switches = listOf(
            R.id.iv_time_no_dot, R.id.iv_region, R.id.iv_latitude_longitude, R.id.iv_weather, R.id.iv_compass,
            R.id.iv_logo_overlay
        )
        // Both instances start from the same Intent, so only stored values can carry the states
        // across.
        val intent = opened(R.id.ll_water_mark)
        val first = start<WaterMarkActivity>(intent)
        assertEquals(listOf(false, false, false, false, false, true), switches.map { first.findViewById<View>(it).isSelected })
        switches.forEach { first.findViewById<View>(it).performClick() }
        // The second start must read the values the first instance saved.
        first.finish()

        val again = start<WaterMarkActivity>(intent)
        // Every switch is now the reverse of its first state.
        assertEquals(listOf(true, true, true, true, true, false), switches.map { again.findViewById<View>(it).isSelected })
    }

    @Test
    fun indicatorScreenShowsTheModulesStateAndTheModuleConfirmsLongLight() {
        // Set before connecting, so the screen finds it on when it queries the module.
        module.longLight = true
        link.connect()
        val screen = start<IndicatorActivity>(opened(R.id.ll_Indicato))
        link.await { text(screen, R.id.tv_poweron_color) == app.getString(R.string.mc_set_Indicator_green) }
        assertEquals(app.getString(R.string.mc_set_Indicator_blue), text(screen, R.id.tv_normal_color))
        // The switch's selected state follows the module's long-light flag.
        assertTrue(screen.findViewById<View>(R.id.iv_Indicator).isSelected)

        screen.findViewById<View>(R.id.iv_Indicator).performClick()
        link.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mc_mobile_common_bec_operate_success) }
        // The click must change the module's own flag, not just the view.
        assertFalse(module.longLight)
        assertFalse(screen.findViewById<View>(R.id.iv_Indicator).isSelected)
    }

    @Test
    fun colourPickedInTheListIsSentAndShownOnTheIndicatorScreen() {
        link.connect()
        val indicator = start<IndicatorActivity>(opened(R.id.ll_Indicato))
        link.await { text(indicator, R.id.tv_poweron_color) == app.getString(R.string.mc_set_Indicator_green) }
        indicator.findViewById<View>(R.id.ll_poweron).performClick()
        // The set screen starts from the Intent the indicator screen launched.
        val set = start<IndicatorSetActivity>(shadowOf(indicator).nextStartedActivity)
        val list = set.findViewById<RecyclerView>(R.id.rv_content)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking the first row updates the indicator screen, which stays alive behind the set
        // screen.
        link.await { text(indicator, R.id.tv_poweron_color) == app.getString(R.string.mc_set_Indicator_red) }
        // After the pick, the module's stored value under key 1 must have 0x01 as its second byte.
        assertEquals(0x01, module.indicators.getValue(1)[1])
        // Idling lets the list rebind before its check mark is read.
        link.idle()
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_status).visibility)
    }

    /** The Intent a row of the settings screen starts its sub-screen with. */
    private fun opened(row: Int): Intent {
        // Each call starts a fresh settings screen, which is also tracked for teardown.
        val settings = start<USBSettingActivity>(Intent(app, USBSettingActivity::class.java))
        settings.findViewById<View>(row).performClick()
        return shadowOf(settings).nextStartedActivity
    }

    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup takes the activity through creation to resumed and visible.
        return Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }.get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Reads the pixel at the bitmap's centre; the cast fails if the picture is not a
     * BitmapDrawable.
     */
    private fun centre(view: ImageView) = (view.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }
}
