/*
 * Each save copies the file under its own name into an album folder in a public directory, then
 * asks the media scanner to index the copy. save treats every file as a photo.
 */
package utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import java.io.IOException

/**
 * Copies the app's photos and videos into the shared album (an app folder in Pictures or Movies),
 * where the gallery finds them.
 */
object AlbumSaver {
    private const val ALBUM = "ThermalUSB"

    @JvmStatic
    fun saveImageToAlbum(context: Context, path: String): Boolean = copy(context, path, Environment.DIRECTORY_PICTURES)

    @JvmStatic
    fun saveVideoToAlbum(context: Context, path: String): Boolean = copy(context, path, Environment.DIRECTORY_MOVIES)

    /** Saves a photo; false when it could not be copied. */
    @JvmStatic
    fun save(context: Context, path: String): Boolean = saveImageToAlbum(context, path)

    private fun copy(context: Context, path: String, folder: String): Boolean {
        val album = File(Environment.getExternalStoragePublicDirectory(folder), ALBUM)
        val target = File(album, File(path).name)
        try {
            // copyTo creates the album folder when needed and replaces a file of the same name; a
            // missing source throws, and the save reports false.
            File(path).copyTo(target, overwrite = true)
        } catch (e: IOException) {
            return false
        }
        MediaScannerConnection.scanFile(context, arrayOf(target.path), null, null)
        return true
    }
}
