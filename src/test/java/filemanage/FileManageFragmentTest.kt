/*
 * Drives the file manager pages of MobileMainActivity and FileManageActivity through Robolectric,
 * using real files that MediaTest writes into the app's photo and video folders. Each test seeds
 * files, starts a screen, enters select mode with iv_edit, then acts through the top bar and the
 * bottom bar. The bottom bar is a PopupWindow, found as the application's latest popup. Assertions
 * cover the grids' item counts, the selection count, the copy into the album, the share intents,
 * the delete confirmation and the storage check. Save and delete finish later, so those tests poll
 * with waitUntil instead of a single idle.
 */
package filemanage

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bralatro.filemanage.FileManageActivity
import com.bralatro.filemanage.FileManageVideo
import com.bralatro.filemanage.R
import com.bralatro.main.MobileMainActivity
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import util.PhotoPathUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManageFragmentTest : MediaTest() {
    /**
     * Read again on every use: the latest popup the application has shown, which is the
     * select-mode bottom bar once iv_edit has been clicked. It fails if no popup has been shown
     * yet.
     */
    private val bottomBar: PopupWindow get() = shadowOf(app).latestPopupWindow

    private fun bottom(id: Int): View = bottomBar.contentView.findViewById(id)

    @Test
    fun filesTabListsPhotosThenVideosAndTabsFollowThePager() {
        photo("20240101000000.jpg")
        photo("20240102000000.jpg")
        // A non-image file in the photo folder must not be listed, so the photo grid counts only
        // the two jpg files.
        File(PhotoPathUtils.getPhotoDir(), "notes.txt").writeText("not a photo")
        video("20240103000000.mp4")
        val activity = start(MobileMainActivity::class.java)

        val photos = page(activity, 0)
        val videos = page(activity, 1)
        assertEquals(2, photos.adapter!!.itemCount)
        assertTrue(item(photos, 0).findViewById<ImageView>(R.id.iv_photo).drawable != null)
        assertEquals(1, videos.adapter!!.itemCount)
        assertTrue(item(videos, 0).findViewById<View>(R.id.fmv_video) is FileManageVideo)

        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_title_left).visibility)
        val pager = activity.findViewById<ViewPager>(R.id.vp_main)
        // The strip's first child holds one view per tab. Clicking the second one moves the pager
        // to page 1, and moving the pager back moves the strip to tab 0, so the two follow each
        // other both ways.
        val strip = activity.findViewById<SlidingTabLayout>(R.id.stl_main)
        ((strip.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        assertEquals(1, pager.currentItem)
        pager.setCurrentItem(0, false)
        assertEquals(0, strip.currentTab)
    }

    @Test
    fun selectModeCountsSelectsAllAndClearsOnLeaving() {
        // The file names come out as 20240101…, 20240102… and 20240103…, since it + 1 runs from 1
        // to 3.
        repeat(3) { photo("2024010${it + 1}000000.jpg") }
        val activity = start(MobileMainActivity::class.java)
        val title = activity.findViewById<TextView>(R.id.tv_selected_title)
        val selectAll = activity.findViewById<TextView>(R.id.tv_selected_all)
        val photos = page(activity, 0)

        activity.findViewById<View>(R.id.iv_edit).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_top_selected).visibility)
        assertTrue(bottomBar.isShowing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_bottom_placeholder).visibility)
        // These button views are fetched once and kept. The checks after leaving select mode look
        // at these same views, so they hold only while the bar's content views stay the same
        // objects.
        val buttons = listOf(R.id.iv_download, R.id.iv_share, R.id.iv_delete).map { bottom(it) }
        assertTrue(buttons.none { it.isEnabled })

        // In select mode a tap selects the item. One selected photo is enough to enable all three
        // buttons and mark the item's check view.
        item(photos, 1).performClick()
        assertEquals("Selected(1)", title.text.toString())
        assertTrue(buttons.all { it.isEnabled })
        assertTrue(item(photos, 1).findViewById<View>(R.id.iv_check).isSelected)

        // Select all takes every photo in the grid, 3 here, and its label becomes the undo action.
        selectAll.performClick()
        assertEquals(3, MediaManager.activeSelection().size)
        assertEquals("Selected(3)", title.text.toString())
        assertEquals("Unselect all", selectAll.text.toString())

        // Leaving select mode through ll_selected_right clears the selection, hides the bar and
        // disables the buttons again.
        activity.findViewById<View>(R.id.ll_selected_right).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_top_normal).visibility)
        assertTrue(MediaManager.activeSelection().isEmpty())
        assertFalse(bottomBar.isShowing)
        assertTrue(buttons.none { it.isEnabled })
    }

    @Test
    fun saveCopiesTheSelectionIntoTheAlbum() {
        photo("20240101000000.jpg")
        photo("20240102000000.jpg")
        val activity = start(MobileMainActivity::class.java)
        activity.findViewById<View>(R.id.iv_edit).performClick()
        activity.findViewById<View>(R.id.tv_selected_all).performClick()

        bottom(R.id.iv_download).performClick()
        // The copies go into the ThermalUSB folder under the public Pictures directory and keep
        // their file names.
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ThermalUSB")
        // The toast marks the end of the save, and only after it are the album's files listed.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast())
        // album.list() is null when the folder was never made, so a save that did not run fails
        // here.
        assertEquals(setOf("20240101000000.jpg", "20240102000000.jpg"), album.list()!!.toSet())
        assertFalse(bottomBar.isShowing)
    }

    @Test
    fun shareSendsOneFileOrSeveralThroughTheProvider() {
        photo("20240101000000.jpg")
        photo("20240102000000.jpg")
        val activity = start(MobileMainActivity::class.java)
        activity.findViewById<View>(R.id.iv_edit).performClick()
        // Item 0 is the newer photo, 20240102…, as the URI check below confirms.
        item(page(activity, 0), 0).performClick()

        bottom(R.id.iv_share).performClick()
        // Share goes through a chooser: the started intent carries the actual send intent in
        // EXTRA_INTENT.
        val one = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, one.action)
        val uri = one.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file goes out as a content URI of the app's FileProvider, not as a plain file path.
        assertEquals("com.bralatro.filemanage.provider", uri.authority)
        assertTrue(uri.path!!.endsWith("20240102000000.jpg"))

        // Select all adds the other photo to the one already chosen. Two files then go out as
        // SEND_MULTIPLE with a list of URIs.
        activity.findViewById<View>(R.id.tv_selected_all).performClick()
        bottom(R.id.iv_share).performClick()
        val several = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.action)
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.size)
    }

    @Test
    fun deleteAsksFirstThenRemovesTheFilesAndUpdatesTheList() {
        val kept = photo("20240101000000.jpg")
        val gone = photo("20240102000000.jpg")
        val activity = start(MobileMainActivity::class.java)
        val photos = page(activity, 0)
        activity.findViewById<View>(R.id.iv_edit).performClick()
        // Item 0 is 20240102…, the file named gone.
        item(photos, 0).performClick()

        bottom(R.id.iv_delete).performClick()
        // Cancelling deletes nothing, and the selection and bar stay for the second attempt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(gone.exists())

        bottom(R.id.iv_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The grid shrinking to one item marks the end of the deletion.
        waitUntil { photos.adapter!!.itemCount == 1 }
        assertFalse(gone.exists())
        assertTrue(kept.exists())
        assertFalse(bottomBar.isShowing)
    }

    @Test
    fun saveAndDeleteNeedTheStorage() {
        val file = photo("20240101000000.jpg")
        val activity = start(MobileMainActivity::class.java)
        activity.findViewById<View>(R.id.iv_edit).performClick()
        item(page(activity, 0), 0).performClick()
        // Storage is unmounted only after the screen is up, so the check must happen when a button
        // is pressed, not when the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)

        bottom(R.id.iv_download).performClick()
        assertEquals("The storage is full or not available", ShadowToast.getTextOfLatestToast())
        bottom(R.id.iv_delete).performClick()
        // Null because this test has shown no dialog at all: without storage, delete does not even
        // ask.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(file.exists())
    }

    @Test
    fun aReplacedFileManagerNoLongerHearsTheSelection() {
        photo("20240101000000.jpg")
        val screen = start(FileManageActivity::class.java)
        // commitNow swaps in a second FileManageFragment synchronously, before any click. The
        // title must then read Selected(1) for a single tap.
        screen.supportFragmentManager.beginTransaction().replace(R.id.fl_container, FileManageFragment()).commitNow()
        // Lets the new fragment's pager create its pages before page() asks for them.
        idle()

        screen.findViewById<View>(R.id.iv_edit).performClick()
        item(page(screen, 0), 0).performClick()
        assertEquals("Selected(1)", screen.findViewById<TextView>(R.id.tv_selected_title).text.toString())
    }
}
