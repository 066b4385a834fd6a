package util

import java.io.File

/**
 * Where the app keeps the photos and videos it takes: folders in its external files folder.
 */
object PhotoPathUtils {
    /** The folder of the app's photos. */
    @JvmStatic
    fun getPhotoDir(): File = folder("Photo")

    /** The folder of the app's videos. */
    @JvmStatic
    fun getVideoDir(): File = folder("Video")

    private fun folder(name: String): File =
        File(AppContext.context.getExternalFilesDir(null), name).apply { mkdirs() }
}
