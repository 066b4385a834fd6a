/*
 * Supplies the photo viewer's pages and the shared downscaling decoder that the file grid and
 * PhotoLoader also use. setup must be called before the pager asks for pages, because the context
 * and the pager are lateinit. Each page is a new ImageView that is added to the container and
 * returned as its own key.
 */
package media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bralatro.widget.viewpager.JazzyViewPager
import java.io.FileInputStream

/**
 * The photo viewer's pages: one photo a page, decoded to about the pager's width.
 */
class ImageListPagerAdapter : PagerAdapter() {
    private lateinit var context: Context
    private lateinit var pager: JazzyViewPager
    private var paths: List<String> = emptyList()

    fun setup(context: Context, paths: ArrayList<String>, pager: JazzyViewPager) {
        this.context = context
        this.paths = paths
        this.pager = pager
    }

    override fun getCount(): Int = paths.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        // The pager's width is 0 before layout, so the screen width is used in its place.
        val width = if (pager.width > 0) pager.width else context.resources.displayMetrics.widthPixels
        image.setImageBitmap(decode(paths[position], width))
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    companion object {
        /** The image at [path], scaled down by halves while both sides stay at least [size]; null if unreadable. */
        @JvmStatic
        fun decode(path: String, size: Int): Bitmap? {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // This first pass reads only the image's bounds into options and decodes no pixels.
            FileInputStream(path).use { BitmapFactory.decodeStream(it, null, options) }
            var sample = 1
            // Example: a 4000×3000 photo with size 1080. Halving once gives 2000×1500, both at
            // least 1080, so sample becomes 2. Halving again gives a width of 1000, below 1080, so
            // the loop stops and the photo decodes at 2000×1500.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
            // The file is opened again because the bounds pass used up the first stream.
            return FileInputStream(path).use { BitmapFactory.decodeStream(it, null, options) }
        }
    }
}
