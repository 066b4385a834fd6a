package util

/**
 * The newest photo or video the app has saved.
 */
object LastPhotoPaths {
    /** Its path, or null while there is none. */
    @JvmStatic
    fun latest(): String? =
        listOf(PhotoPathUtils.getPhotoDir(), PhotoPathUtils.getVideoDir())
            .flatMap { it.listFiles().orEmpty().asList() }
            .filter { it.isFile }
            .maxByOrNull { it.lastModified() }
            ?.path
}
