/*
 * Exercises the video player on the file list's second page: playing in place, the speed menu,
 * handing playback to a full-screen copy and back, and hiding the cover only once the main thread
 * handles the first frame.
 */
package com.bralatro.filemanage

import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralatro.main.MobileMainActivity
import filemanage.MediaTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileManageVideoTest : MediaTest() {
    @Test
    fun videoPlaysInPlaceChangesSpeedAndGoesFullScreenAndBack() {
        video("20240101000000.mp4")
        val main = start(MobileMainActivity::class.java)
        val player = item(page(main, 1), 0).findViewById<FileManageVideo>(R.id.fmv_video)

        player.findViewById<View>(R.id.start).performClick()
        // Playback is not reached at once, so the test polls until the player reports state 2.
        waitUntil { player.currentState == 2 }
        assertEquals(View.INVISIBLE, player.findViewById<View>(R.id.start).visibility)

        player.findViewById<View>(R.id.speed).performClick()
        // The speed choices are the popup's children. The second one sets speed 2, its label then
        // reads 2X and the menu closes.
        val menu = shadowOf(app).latestPopupWindow
        (menu.contentView as ViewGroup).getChildAt(1).performClick()
        assertEquals(2f, player.speed)
        assertEquals("2X", player.findViewById<TextView>(R.id.speed).text.toString())
        assertFalse(menu.isShowing)

        player.findViewById<View>(R.id.fullscreen).performClick()
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        // Full screen adds a separate FileManageVideo as the content frame's last child, which
        // must carry over the state and the speed label.
        val full = content.getChildAt(content.childCount - 1) as FileManageVideo
        assertTrue(full.isIfCurrentIsFullscreen)
        assertEquals(2, full.currentState)
        assertEquals("2X", full.findViewById<TextView>(R.id.speed).text.toString())

        full.findViewById<View>(R.id.fullscreen).performClick()
        // Leaving full screen removes that copy, and the in-place player keeps the state and speed
        // it had.
        assertEquals(-1, content.indexOfChild(full))
        assertEquals(2, player.currentState)
        assertEquals(2f, player.speed)
    }

    @Test
    fun firstFrameHidesTheCoverOnTheMainThread() {
        video("20240101000000.mp4")
        val main = start(MobileMainActivity::class.java)
        val player = item(page(main, 1), 0).findViewById<FileManageVideo>(R.id.fmv_video)
        val texture = player.findViewById<ViewGroup>(R.id.surface_container).getChildAt(0) as TextureView
        player.findViewById<View>(R.id.start).performClick()
        waitUntil { player.currentState == 2 }
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.thumb).visibility)

        // The listener is called directly, as a new frame would call it; the cover is then hidden
        // by a task posted to the main looper.
        texture.surfaceTextureListener!!.onSurfaceTextureUpdated(texture.surfaceTexture!!)
        // Views change on the main thread only: while it is held, the cover stays.
        Thread.sleep(300)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.thumb).visibility)
        waitUntil { player.findViewById<View>(R.id.thumb).visibility == View.INVISIBLE }
    }
}
