/*
 * Every folder call rebuilds its path from getRootPath and creates the folder if it is missing, so
 * callers can write into it at once. New file names come from the current time, to the second.
 */
package util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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

    /** A new photo's file, named by the time it is taken (yyyyMMddHHmmss, as the file manager reads it). */
    @JvmStatic
    fun getSnapPhotoPath(): String = File(getPhotoDir(), "${stamp()}.jpg").path

    /**
     * The file a recording is written to while it runs, in the app's cache; it keeps its name when it
     * moves to the video folder.
     */
    @JvmStatic
    fun getRecordCacheFilePath(): String = File(AppContext.context.cacheDir, "${stamp()}.mp4").path

    /**
     * Locale.US keeps the digits ASCII on any device locale; two calls within the same second give
     * the same name.
     */
    private fun stamp(): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())

    /**
     * mkdirs returns false when the folder already exists, and that result is ignored.
     */
    private fun folder(name: String): File = File(getRootPath(), name).apply { mkdirs() }
}
