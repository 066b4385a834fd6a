/*
 * Base class for the file manager tests. Before each test it marks external storage as mounted and
 * empties FileProvider's cache of path strategies. After each test it closes, newest first, every
 * activity started through start. photo and video write real files into the folders PhotoPathUtils
 * names, while page, item, idle and waitUntil reach the grids and run the main looper until work
 * is done.
 */
package filemanage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bralatro.filemanage.R
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import util.PhotoPathUtils
import java.io.File
import java.time.Duration

/** Photo and video files in the app's folders, screens started and closed, and waiting for their work. */
abstract class MediaTest {
    /**
     * Holds every controller that start made, so closeScreens can take each one through pause,
     * stop and destroy.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun mountStorage() {
        // Set before every test, because saveAndDeleteNeedTheStorage unmounts the storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Each test has storage folders of its own, but FileProvider keeps the folders it first saw.
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun closeScreens() {
        // Newest first, so a screen started on top of another is closed before the one beneath it.
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    protected fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        // Robolectric's setup runs create, start, post-create, resume and makes the activity
        // visible.
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        // Drains posted work, such as the pager creating its pages, before the activity is handed
        // back.
        idle()
        return controller.get()
    }

    /**
     * Writes a real 64×48 JPEG at quality 90, so the photo grid can decode a thumbnail. It returns
     * the file for later existence checks.
     */
    protected fun photo(name: String): File = File(PhotoPathUtils.getPhotoDir(), name).also { file ->
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** A video file, and what the host's media player knows of it: 5 s long. */
    protected fun video(name: String): File = File(PhotoPathUtils.getVideoDir(), name).also {
        // Sixteen zero bytes: nothing decodes them, because ShadowMediaPlayer answers from the
        // info registered below.
        it.writeBytes(ByteArray(16))
        // MediaInfo(5000, 0) means 5000 ms long and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(5000, 0))
    }

    /** The grid on the file manager's page [index] (0 photos, 1 videos). */
    protected fun page(activity: FragmentActivity, index: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.vp_main)
        // requireView throws if that page's fragment has no view yet, so the pager must already
        // have created the page.
        return (pager.adapter as FragmentPagerAdapter).getItem(index).requireView().findViewById(R.id.rv_media)
    }

    protected fun item(grid: RecyclerView, position: Int): View {
        // Idles first so the RecyclerView has laid out and bound the holder. The !! fails for a
        // position that is not bound.
        idle()
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main thread run (and its clock move) until [done], while background work finishes. */
    protected fun waitUntil(done: () -> Boolean) {
        // Up to 300 rounds of 50 ms of looper time plus 10 ms of real sleep. That allows at most
        // 15 s on the main looper's clock and about 3 s of wall time before the timeout.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            // The real sleep gives background threads time to work, since idleFor moves only the
            // looper's clock.
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
