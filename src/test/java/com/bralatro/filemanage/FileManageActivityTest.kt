/*
 * Opens the saved-files screen the way PhotoAlbum.open routes to it. It checks the title-bar back
 * button, the list, the placeholder shown in edit mode, and that back finishes the screen.
 */
package com.bralatro.filemanage

import album.PhotoAlbum
import android.view.View
import filemanage.MediaTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileManageActivityTest : MediaTest() {
    @Test
    fun savedPhotosScreenOpensFromItsRouteWithBackButtonAndPlaceholder() {
        photo("20240101000000.jpg")
        PhotoAlbum.open()
        // The intent that PhotoAlbum.open started is taken from the application's record and used
        // to start the screen, so the route's extras reach it.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FileManageActivity::class.java.name, intent.component!!.className)
        val screen = start(FileManageActivity::class.java, intent)
        val back = screen.findViewById<View>(R.id.ll_title_left)
        assertEquals(View.VISIBLE, back.visibility)
        assertEquals(1, page(screen, 0).adapter!!.itemCount)

        screen.findViewById<View>(R.id.iv_edit).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.view_bottom_placeholder).visibility)

        back.performClick()
        assertTrue(screen.isFinishing)
    }
}
