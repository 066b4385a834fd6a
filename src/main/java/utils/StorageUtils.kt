package utils

import android.os.Environment

/**
 * The shared storage that the album and the app's folders are on.
 */
object StorageUtils {
    /** Whether the shared storage is mounted and has room left. */
    @JvmStatic
    fun isSdCardAvailable(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED &&
            Environment.getExternalStorageDirectory().usableSpace > 0
}
