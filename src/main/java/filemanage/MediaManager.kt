/*
 * Holds the file manager's two media sources, the single selection list that every page shares,
 * and the steps for confirming and then deleting files. createFragment stores a source's type
 * value in the fragment's arguments, and MediaPageFragment turns that value back into a source
 * with source(). Pages then list their files through MediaSource.files() and add or remove paths
 * in activeSelection(). Deleting takes two calls: confirmDelete shows the dialog, and deleteFiles
 * runs from its callback.
 */
package filemanage

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bralatro.filemanage.R
import com.bralatro.modulebase.event.MediaDeviceType
import util.PhotoPathUtils
import java.io.File

/**
 * The file manager's media: the photo and video folders as sources, the page fragments that show
 * them, the selection those pages share, and deleting files once the user confirms.
 */
object MediaManager {
    /** One kind of file: its folder, its file endings and its page in the file manager's pager. */
    class MediaSource(val type: MediaDeviceType, val page: Int, private val folder: () -> File, private val endings: List<String>) {
        /** The folder's files of this kind, newest name first (names are the time they were taken). */
        fun files(): List<File> =
            folder().listFiles { f -> f.isFile && endings.any { f.name.endsWith(it, ignoreCase = true) } }
                ?.sortedByDescending { it.name } ?: emptyList()
    }

    /**
     * The page number is compared with the pager position that page events carry, so photos answer
     * to 0 and videos to 1.
     */
    private val images = MediaSource(MediaDeviceType.IMAGE, 0, PhotoPathUtils::getPhotoDir, listOf(".jpg", ".png"))
    private val videos = MediaSource(MediaDeviceType.VIDEO, 1, PhotoPathUtils::getVideoDir, listOf(".mp4"))
    private val activities = ArrayList<Activity>()
    /**
     * One list serves all pages and activities. Pages change it in place and then push a copy into
     * MediaViewModel.
     */
    private val selection = ArrayList<String>()

    fun imageSource(): MediaSource = images

    fun videoSource(): MediaSource = videos

    /**
     * Any value other than VIDEO's gives the photo source.
     */
    internal fun source(type: Int): MediaSource = if (type == MediaDeviceType.VIDEO.value) videos else images

    /** The activities that show the file manager now. */
    fun activities(): MutableList<Activity> = activities

    /** The paths selected on the page in select mode. */
    fun activeSelection(): ArrayList<String> = selection

    /** The page that shows the source's files. */
    fun createFragment(source: MediaSource): Fragment = MediaPageFragment().apply {
        arguments = Bundle().apply { putInt(MediaPageFragment.KEY_TYPE, source.type.value) }
    }

    /** Asks whether to delete; [onConfirm] runs if the user agrees. */
    fun confirmDelete(activity: Activity, onConfirm: () -> Unit) {
        // The cancel button has no listener, so it only dismisses the dialog, and onConfirm runs
        // only from OK.
        AlertDialog.Builder(activity)
            .setMessage(R.string.filemanage_delete_confirm)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .show()
    }

    fun deleteFiles(paths: List<String>) {
        for (path in paths) {
            // Each path is deleted on its own, so a path that no longer exists does not stop the
            // rest.
            File(path).delete()
        }
    }
}
