/*
 * Loads a photo, or an .mp4's thumbnail, into an image view, and leaves the view as it is when
 * there is no path or nothing decodes.
 */
package image

import android.content.Context
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.widget.ImageView
import media.ImageListPagerAdapter

/**
 * Puts a saved photo, or a video's first picture, into an image view, decoded no larger than the
 * view needs. With no file the view keeps what it shows.
 */
object PhotoLoader {
    @JvmStatic
    fun load(context: Context, path: String?, view: ImageView) {
        if (path == null) return
        // Only a lower-case .mp4 ending counts as video; every other path goes to the photo
        // decoder.
        val bitmap = if (path.endsWith(".mp4")) {
            @Suppress("DEPRECATION")
            ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
        } else {
            // The view's larger side is the target size, and the floor of 1 keeps it positive
            // before the view is measured.
            ImageListPagerAdapter.decode(path, maxOf(view.width, view.height, 1))
        }
        bitmap?.let { view.setImageBitmap(it) }
    }
}
