package image

import android.content.Context
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.widget.ImageView
import java.io.FileInputStream

/**
 * Puts a saved photo, or a video's first picture, into an image view, decoded no larger than the
 * view needs. With no file the view keeps what it shows.
 */
object PhotoLoader {
    @JvmStatic
    fun load(context: Context, path: String?, view: ImageView) {
        if (path == null) return
        val bitmap = if (path.endsWith(".mp4")) {
            @Suppress("DEPRECATION")
            ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
        } else {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            decode(path, bounds)
            val target = maxOf(view.width, view.height, 1)
            var sample = 1
            while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) sample *= 2
            decode(path, BitmapFactory.Options().apply { inSampleSize = sample })
        }
        bitmap?.let { view.setImageBitmap(it) }
    }

    private fun decode(path: String, options: BitmapFactory.Options) =
        FileInputStream(path).use { BitmapFactory.decodeStream(it, null, options) }
}
