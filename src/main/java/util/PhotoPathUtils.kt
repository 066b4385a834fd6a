package util

import java.io.File

/** Where the app keeps its files (photos, videos, downloaded programs). */
object PhotoPathUtils {
    /** The app's own folder on external storage (internal when there is none), ending in a separator. */
    @JvmStatic
    fun getRootPath(): String =
        (AppContext.context.getExternalFilesDir(null) ?: AppContext.context.filesDir).absolutePath + File.separator
}
