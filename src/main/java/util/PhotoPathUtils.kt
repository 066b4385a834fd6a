package util

import java.io.File

/**
 * Where the app keeps its files: the photos and videos it takes and the programs it downloads, in its
 * external files folder (internal when there is none).
 */
object PhotoPathUtils {
    /** The app's own folder, ending in a separator. */
    @JvmStatic
    fun getRootPath(): String =
        (AppContext.context.getExternalFilesDir(null) ?: AppContext.context.filesDir).absolutePath + File.separator

    /** The folder of the app's photos. */
    @JvmStatic
    fun getPhotoDir(): File = folder("Photo")

    /** The folder of the app's videos. */
    @JvmStatic
    fun getVideoDir(): File = folder("Video")

    private fun folder(name: String): File = File(getRootPath(), name).apply { mkdirs() }
}
