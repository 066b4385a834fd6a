/*
 * Every download reports Idle first, Progress only after a successful response, and ends with
 * Finished or Failed.
 */
package download

import java.io.File

/** Where a download stands, as CaptureDownloader reports it. */
sealed class DownloadState {
    /** Asked for; nothing received yet. */
    object Idle : DownloadState()

    /** current of total bytes written to the file (total -1 when the server does not say). */
    class Progress(val current: Long, val total: Long) : DownloadState()

    /**
     * The file at the requested path, now holding the whole body.
     */
    class Finished(val file: File) : DownloadState()

    /**
     * A network, stream or file error, or an unsuccessful HTTP status carried in the message.
     */
    class Failed(val error: Exception) : DownloadState()
}
