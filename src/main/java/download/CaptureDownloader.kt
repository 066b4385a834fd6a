/*
 * Queues one GET per call on a shared OkHttp client that is made on first use; the response is
 * streamed to the file in 16 KB pieces, and the outcome comes back to the listener as
 * DownloadState.
 */
package download

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads a file over HTTP to a path on OkHttp's threads, telling the listener (on those threads)
 * how far it is: Idle, Progress after each piece written, then Finished or Failed.
 */
object CaptureDownloader {
    private val client by lazy { OkHttpClient() }

    @JvmStatic
    fun download(url: String, path: String, listener: (DownloadState) -> Unit) {
        // Idle is sent on the calling thread before the request is queued, unlike the later
        // states.
        listener(DownloadState.Idle)
        client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            // Covers connection errors and cancellation; no Progress has been sent in this case.
            override fun onFailure(call: Call, e: IOException) = listener(DownloadState.Failed(e))

            override fun onResponse(call: Call, response: Response) {
                val state = try {
                    // use closes the response even when save throws; any IOException while reading
                    // or writing becomes Failed.
                    response.use { save(it, File(path), listener) }
                } catch (e: IOException) {
                    DownloadState.Failed(e)
                }
                listener(state)
            }
        })
    }

    private fun save(response: Response, file: File, listener: (DownloadState) -> Unit): DownloadState {
        // A status outside 200 to 299 ends here with no file written, for example Failed carrying
        // "HTTP 404".
        if (!response.isSuccessful) return DownloadState.Failed(IOException("HTTP ${response.code}"))
        val body = response.body!!
        val total = body.contentLength()
        var current = 0L
        val buffer = ByteArray(16 * 1024)
        // file.outputStream() truncates any existing file at the path.
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    current += read
                    // One Progress per read, so the count depends on chunk sizes: a 40000-byte
                    // body read in full 16 KB chunks reports 16384, 32768, then 40000.
                    listener(DownloadState.Progress(current, total))
                }
            }
        }
        return DownloadState.Finished(file)
    }
}
