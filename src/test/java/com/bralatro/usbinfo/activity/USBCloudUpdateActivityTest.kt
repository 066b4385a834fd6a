/*
 * Robolectric tests of USBCloudUpdateActivity against an UpdateServer and a CameraModule on a
 * ModuleLink. setUp points the app's update settings at the server's url and keys, grants
 * INTERNET, connects the link and only then builds the screen. The single upgrade button moves the
 * screen through checking, downloading and updating, and the helpers chain these presses. Both the
 * server and the module answer asynchronously, so each step waits on updateState, a view's
 * visibility or a toast. The link waits in 100 ms clock steps for up to 20 s.
 */
package com.bralatro.usbinfo.activity

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.camera.UpdateState
import com.bralatro.modulebase.update.USBServiceManager
import com.bralatro.usbinfo.ModuleLink
import com.bralatro.usbinfo.R
import com.bralatro.widget.seekbarzoom.IndicatorSeekBar
import event.EventCenter
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import standin.UpdateServer
import util.PhotoPathUtils
import java.io.File
import java.time.Duration

/**
 * The cloud update screen against the update server and module stand-ins; the link is driven as
 * the device page drives it (SendDataEvent handed to the bound ConnectService).
 */
@RunWith(RobolectricTestRunner::class)
class USBCloudUpdateActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = CameraModule()
    private val server = UpdateServer("test-access", "test-secret")
    // Each wait lets the main looper's clock run (the screen polls every 2 s), for up to 20 s.
    private val link = ModuleLink(module, clockStep = Duration.ofMillis(100), timeout = Duration.ofSeconds(20))
    private lateinit var screen: ActivityController<USBCloudUpdateActivity>
    private val activity get() = screen.get()

    @Before
    fun setUp() {
        // The settings point the app's update host at the stand-in, with the keys it checks.
        app.getSharedPreferences(USBServiceManager.SETTINGS, 0).edit().putString("Release.UVCCloudUpdate", server.url)
            .putString("access_key", "test-access").putString("secret_key", "test-secret").commit()
        // The phone grants the manifest's INTERNET permission at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        link.reset()
        link.bindService()
        link.connect()
        screen = Robolectric.buildActivity(USBCloudUpdateActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        // The screen is closed first, then the link, then the server.
        screen.close()
        link.close()
        server.stop()
    }

    @Test
    fun showsModuleVersionThenServersNewerProgram() {
        checkServer()
        assertEquals(module.softwareVersion, text(R.id.software_version))
        assertEquals(server.version, text(R.id.software_version_new))
        assertEquals(server.notes, text(R.id.tv_update_info))
        assertEquals(app.getString(R.string.mc_cloud_update_download_program), text(R.id.upgrade_btn))
    }

    @Test
    fun checkToastsWhenUpToDateOrServerDown() {
        // The server offers the module's own version, so the check finds nothing newer and the
        // new-version panel stays hidden.
        server.version = module.softwareVersion
        awaitModule()
        press()
        awaitToast(R.string.mc_upgrade_alreay_latest_version)
        assertEquals(View.GONE, view(R.id.cl_newversion_content).visibility)

        // With the server stopped, the same press shows the state-error toast.
        server.stop()
        press()
        awaitToast(R.string.mc_settings_cloud_upgrade_get_state_error)
    }

    @Test
    fun downloadSavesTheProgramWithProgress() {
        checkServer()
        startDownload()
        assertEquals(View.VISIBLE, view(R.id.upgrade_progress_bar).visibility)
        link.await { activity.updateState == UpdateState.Update_waittingUpdate }
        assertEquals(100, (view(R.id.upgrade_progress_bar) as IndicatorSeekBar).progress)
        assertEquals("100%", text(R.id.upgrade_progress_tv))
        // The saved program file must match the server's bytes exactly.
        assertArrayEquals(server.programFile(), programFile().readBytes())
    }

    @Test
    fun programWhoseMd5DoesNotMatchIsRefused() {
        download()
        // One extra byte changes the file's MD5, so the update press is refused and no program
        // piece reaches the module.
        programFile().appendBytes(byteArrayOf(0))
        press()
        assertEquals(app.getString(R.string.mc_cloud_update_retry), ShadowToast.getTextOfLatestToast())
        assertEquals(UpdateState.Update_waittingDownload, activity.updateState)
        assertTrue(programPieces().isEmpty())
    }

    @Test
    fun updateSendsTheProgramInPiecesUntilTheModuleRestartsOnIt() {
        download()
        press()
        link.await { activity.isFinishing }
        assertEquals(app.getString(R.string.mc_cloudupdate_message10), ShadowToast.getTextOfLatestToast())
        val pieces = programPieces()
        // Each piece carries its offset as an Int in bytes 9 to 12; the offsets 0, 30720 and 61440
        // mean 30720 bytes per piece, in three pieces.
        assertEquals(listOf(0, 30720, 61440), pieces.map { x4.ByteUtil.toInt(it.copyOfRange(9, 13)) })
        // A piece's payload runs from byte 17 to just before its last two bytes; the joined
        // payloads are cut to programSize, because together they can run past the program's end.
        val sent = pieces.fold(ByteArray(0)) { all, frame -> all + frame.copyOfRange(17, frame.size - 2) }
        assertArrayEquals(server.program(), sent.copyOf(server.programSize))
        // The module now reports the server's version.
        assertEquals(server.version, module.softwareVersion)
    }

    @Test
    fun failedUpgradeAsksToRetry() {
        // With flashSize 1024 the upgrade fails; the screen stays waiting to update, does not
        // finish and asks for a retry.
        module.flashSize = 1024
        download()
        press()
        awaitToast(R.string.mc_cloud_update_retry)
        assertEquals(UpdateState.Update_waittingUpdate, activity.updateState)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backDuringTheTransferToastsAndStays() {
        download()
        press()
        activity.onBackPressed()
        assertEquals(app.getString(R.string.mc_upgrading), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // The title bar's back control is found as the one TextView whose text is title_back, and
        // tapping it must act like back.
        val titleBar = view(R.id.tb_title) as ViewGroup
        (0 until titleBar.childCount).map { titleBar.getChildAt(it) as TextView }
            .single { it.text == app.getString(com.bralatro.modulebase.R.string.title_back) }.performClick()
        assertEquals(app.getString(R.string.mc_upgrading), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    /** The module's version, serial and build have reached the screen. */
    private fun awaitModule() = link.await {
        text(R.id.software_version) == module.softwareVersion && EventCenter.serialNumberData().value == module.movementSerial
    }

    private fun checkServer() {
        awaitModule()
        press()
        link.await { view(R.id.cl_newversion_content).visibility == View.VISIBLE }
    }

    private fun startDownload() {
        // RequestGuard ignores a download press under half a second after the last (another test's).
        Thread.sleep(500)
        press()
    }

    private fun download() {
        checkServer()
        startDownload()
        // Download is complete once the screen waits to update.
        link.await { activity.updateState == UpdateState.Update_waittingUpdate }
    }

    private fun programFile() = File(PhotoPathUtils.getRootPath(), "firmware_${server.version}.bin")

    /**
     * Frames with byte 3 equal to 0 and byte 8 equal to 0x22 are counted as program pieces.
     */
    private fun programPieces() = module.frames.filter { it[3] == 0.toByte() && it[8] == 0x22.toByte() }

    private fun press() = view(R.id.upgrade_btn).performClick()

    private fun view(id: Int): View = activity.findViewById(id)

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    private fun awaitToast(id: Int) = link.await { ShadowToast.getTextOfLatestToast() == app.getString(id) }
}
