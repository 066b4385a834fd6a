/*
 * Covers the photo viewer, reached from the main screen's first page or started directly with a
 * paths list. It checks where the viewer opens, the details, saving, sharing, deleting and the
 * position reported on back, then a failed save, deleting the last photo and a short name.
 */
package com.bralatro.filemanage

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bralatro.main.MobileMainActivity
import com.bralatro.modulebase.event.MediaDeviceType
import com.bralatro.modulebase.event.MediaLocalItemPreviewBackEvent
import filemanage.MediaTest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageListActivityTest : MediaTest() {
    /**
     * Collects the positions of image back events only, so back events for other media types do
     * not count.
     */
    class BackReports {
        val positions = ArrayList<Int>()

        @Subscribe
        fun onBack(event: MediaLocalItemPreviewBackEvent) {
            if (event.type == MediaDeviceType.IMAGE) positions += event.position
        }
    }

    /**
     * Assumes the newest alert dialog is the delete confirmation and presses its positive button.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun photoOpensAtItsIndexAndTheViewerPagesInformsSavesSharesDeletesAndReportsBack() {
        // The newest name comes first in the list, so index 0 is this photo and index 1 the tapped
        // one, where the viewer must open.
        val newest = photo("20240103000000.jpg")
        val tapped = photo("20240102030405.jpg")
        photo("20240101000000.jpg")
        val main = start(MobileMainActivity::class.java)
        item(page(main, 0), 1).performClick()
        val viewer = start(ImageListActivity::class.java, shadowOf(main).nextStartedActivity)
        val pager = viewer.findViewById<ViewPager>(R.id.jvp_main)
        assertEquals(1, pager.currentItem)

        viewer.findViewById<View>(R.id.iv_detail).performClick()
        val info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The name drops the extension, the size is the file's length in bytes, the resolution
        // comes from the image, and the time is read from the name.
        assertEquals("Name: 20240102030405\nSize: ${tapped.length()} B\nResolution: 64 x 48\nTime: 2024-01-02 03:04:05", info)

        // Without animation the page changes at once, so the buttons below act on the newest
        // photo.
        pager.setCurrentItem(0, false)
        viewer.findViewById<View>(R.id.iv_download).performClick()
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast())
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ThermalUSB")
        assertTrue(File(album, newest.name).exists())

        viewer.findViewById<View>(R.id.iv_share).performClick()
        // Sharing goes through a chooser; the ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        val share = shadowOf(viewer).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.path!!.endsWith(newest.name))

        viewer.findViewById<View>(R.id.iv_delete).performClick()
        confirm()
        // Deletion finishes later, so the test waits for the pager to drop to two pages.
        waitUntil { pager.adapter!!.count == 2 }
        assertFalse(newest.exists())

        val reports = BackReports()
        // Registered only around the back press, so only that event is collected; EventBus
        // delivers it during the click.
        EventBus.getDefault().register(reports)
        pager.setCurrentItem(1, false)
        val titleBar = viewer.findViewById<ViewGroup>(com.bralatro.modulebase.R.id.tb_title)
        titleBar.touchables.single { (it as TextView).text == "Back" }.performClick()
        EventBus.getDefault().unregister(reports)
        // After the deletion, index 1 is the oldest photo, and its position is reported exactly
        // once.
        assertEquals(listOf(1), reports.positions)
        // The main list has also dropped the deleted photo.
        assertEquals(2, page(main, 0).adapter!!.itemCount)
    }

    @Test
    fun failedSaveIsToldAndDeletingTheLastPhotoClosesTheViewer() {
        val only = photo("20240101000000.jpg")
        val intent = Intent(app, ImageListActivity::class.java).putStringArrayListExtra("paths", arrayListOf(only.path))
        val viewer = start(ImageListActivity::class.java, intent)
        // Deleting the file out from under the viewer makes the album copy fail.
        only.delete()

        viewer.findViewById<View>(R.id.iv_download).performClick()
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast())

        viewer.findViewById<View>(R.id.iv_delete).performClick()
        confirm()
        // Deleting the only photo leaves nothing to page, so the viewer finishes.
        waitUntil { viewer.isFinishing }
    }

    @Test
    fun detailsOfAPhotoWithAShortNameShowItsName() {
        val photo = photo("IMG1.jpg")
        val intent = Intent(app, ImageListActivity::class.java).putStringArrayListExtra("paths", arrayListOf(photo.path))
        val viewer = start(ImageListActivity::class.java, intent)

        viewer.findViewById<View>(R.id.iv_detail).performClick()
        val info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertTrue(info.startsWith("Name: IMG1\n"))
    }
}
