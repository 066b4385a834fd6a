/*
 * Copies a view's on-screen pixels out of the activity window with PixelCopy, either repeatedly as
 * a stream of frames or once as a saved JPEG photo. For the stream, setup must run first: it sizes
 * the shared pixel buffer and starts the worker thread, and release shuts that thread down.
 * capture asks for a copy whose result arrives on the main looper. Each successful copy goes to
 * the worker, which converts it to YUV, passes the bytes to the frame callback and then calls
 * capture again. Frames therefore follow one another until a copy fails or recording stops.
 */
package app.capture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.bralatro.modulebase.event.UpdateNewestUSBPhotoEvent
import com.bralatro.usbinfo.R
import com.bralatro.usbinfo.activity.PreviewActivity
import util.AppContext
import util.PhotoPathUtils
import util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import record.MPRecord
import utils.AlbumSaver
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Captures the preview view for photo saving and converts captured frames to YUV for the frame callback.
 */
object PhotoCapture {

    /**
     * Receives each converted frame on the worker thread, as a byte array of width*height*3/2
     * bytes.
     */
    fun interface FrameCallback {
        fun onFrame(data: ByteArray)
    }

    /**
     * A single thread, so frame conversions run one at a time and in order; it is created by
     * setup, so a successful copy before setup cannot be handed off.
     */
    private lateinit var executor: ExecutorService
    private var lastCaptureTime: Long = 0
    private var frameCallback: FrameCallback? = null

    /**
     * Destination of the current frame copy; capture replaces it with a new bitmap each round, and
     * the worker recycles it after conversion.
     */
    private lateinit var bitmap: Bitmap
    /**
     * Reused for every frame; setup fixes its length, so the width and height passed to capture
     * must match those given to setup.
     */
    private lateinit var argbPixels: IntArray

    fun setup(width: Int, height: Int) {
        argbPixels = IntArray(width * height)
        executor = Executors.newSingleThreadExecutor()
    }

    fun release() {
        if (this::executor.isInitialized) executor.shutdown()
    }

    fun setFrameCallback(callback: FrameCallback) {
        frameCallback = callback
    }

    /**
     * Produces a YUV 4:2:0 semi-planar layout: a full luma plane of width*height bytes, then one
     * U,V pair for each pixel on an even row at an even running index. A 4x2 frame gives 8 luma
     * bytes plus pairs at pixels 0 and 2, which is 12 bytes, the buffer size. Worked values: white
     * (255,255,255) gives Y=((220*255+128) shr 8)+16=235 and U=V=128, and black gives Y=16.
     */
    private fun bitmapToYuv(width: Int, height: Int, bitmap: Bitmap): ByteArray {
        val yuv = ByteArray(width * height * 3 / 2)
        // Reads the whole bitmap into the shared buffer as packed ARGB ints, one per pixel, with a
        // row stride of width.
        bitmap.getPixels(argbPixels, 0, width, 0, 0, width, height)

        var index = 0
        var uvIndex = width * height
        for (j in 0 until height) {
            for (i in 0 until width) {
                val rgb = argbPixels[index]
                val r = (rgb and 0xff0000) shr 16
                val g = (rgb and 0xff00) shr 8
                val b = (rgb and 0xff) shr 0
                // Alpha is ignored; shr 8 divides the scaled sums by 256, and the added 128 rounds
                // the result.
                var y = ((66 * r + 129 * g + 25 * b + 128) shr 8) + 16
                var u = ((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128
                var v = ((112 * r - 94 * g - 18 * b + 128) shr 8) + 128
                if (y < 0) y = 0 else if (y > 255) y = 255
                yuv[index] = y.toByte()
                // Chroma samples are interleaved after the luma plane, U before V
                if (j % 2 == 0 && index % 2 == 0) {
                    // U and V are clamped only for the pixels that store them.
                    if (u < 0) u = 0 else if (u > 255) u = 255
                    yuv[uvIndex++] = u.toByte()
                    if (v < 0) v = 0 else if (v > 255) v = 255
                    yuv[uvIndex++] = v.toByte()
                }
                index++
            }
        }
        return yuv
    }

    /**
     * Each successful copy schedules the next call from the worker, so one outside call starts a
     * chain with at most one copy pending. The chain ends when the activity is a PreviewActivity
     * that is not recording, because the call then returns without copying.
     */
    fun capture(view: View, activity: Activity, recorder: MPRecord, width: Int, height: Int) {
        lastCaptureTime = System.currentTimeMillis()
        if (activity is PreviewActivity && !activity.isRecording()) return

        // Below API 26 no copy is made, so no frames are produced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            // RGB_565 uses two bytes per pixel instead of four; getPixels still returns ARGB ints
            // for the conversion.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

            try {
                // The source rectangle is the view's bounds in window coordinates, and the result
                // is delivered on the main looper.
                PixelCopy.request(
                    activity.window,
                    Rect(
                        location[0],
                        location[1],
                        location[0] + view.width,
                        location[1] + view.height
                    ),
                    bitmap, { copyResult ->
                        val isSuccess = copyResult == PixelCopy.SUCCESS
                        // Checked again because recording can stop while the copy is pending; a
                        // failed copy also ends the chain, since nothing schedules another.
                        if (activity is PreviewActivity && !activity.isRecording()) return@request
                        if (isSuccess) {
                            executor.execute {
                                val rawData = bitmapToYuv(width, height, bitmap)
                                bitmap.recycle()
                                frameCallback?.onFrame(rawData)
                                // capture only issues a new request and returns, so the next frame
                                // comes from a fresh callback and the worker's stack does not
                                // grow.
                                capture(view, activity, recorder, width, height)
                            }
                        }
                    }, Handler(
                        Looper.getMainLooper()
                    )
                )
            } catch (e: IllegalArgumentException) {
                // PixelCopy may throw IllegalArgumentException
            }
        }
    }

    /**
     * Reads the target path before branching, so both branches write to the same file. On API 26
     * and later the view is copied into an ARGB_8888 bitmap and saved by saveCapturedBitmap;
     * earlier versions draw the view's drawing cache and compress it directly.
     */
    fun takePhoto(view: View, activity: Activity, scope: LifecycleCoroutineScope, width: Int, height: Int) {
        val fileName = PhotoPathUtils.getSnapPhotoPath()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scope.launch(Dispatchers.IO) {
                val location = IntArray(2)
                view.getLocationInWindow(location)
                val photoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // The callback runs on the main looper and only starts the save; the file is
                // written in a separate IO coroutine.
                PixelCopy.request(
                    activity.window,
                    Rect(
                        location[0],
                        location[1],
                        location[0] + view.width,
                        location[1] + view.height
                    ),
                    photoBitmap, { resultCode ->
                        saveCapturedBitmap(scope, fileName, photoBitmap, resultCode)
                    }, Handler(Looper.getMainLooper())
                )
            }
        } else {
            // Runs on the scope's own dispatcher, unlike the API 26 branch, which uses
            // Dispatchers.IO.
            scope.launch {
                val file = File(fileName)
                // FileOutputStream truncates an existing file, so an old photo at this path is
                // overwritten.
                if (!file.exists()) {
                    file.createNewFile()
                }
                // 创建缓存
                view.isDrawingCacheEnabled = true
                view.buildDrawingCache(true)
                var bmp = view.drawingCache;
                // 拷贝图片，防止缓存被释放后图片就无法显示
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height);
                view.isDrawingCacheEnabled = false
                view.destroyDrawingCache();

                try {
                    // Saved as JPEG at quality 100; any exception shows the failure toast and
                    // posts no event.
                    FileOutputStream(file).use { out ->
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                        out.close()
                    }
                    ToastUtils.showToast(R.string.mc_take_photo_success)
                    EventBus.getDefault().post(UpdateNewestUSBPhotoEvent())
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast(R.string.mc_take_photo_fail)
                }

            }
        }
    }


    private fun saveCapturedBitmap(
        scope: LifecycleCoroutineScope,
        fileName: String,
        photoBitmap: Bitmap,
        resultCode: Int
    ) {
        // A failed copy saves nothing and shows no toast. A successful save posts the event, goes
        // to the album too and shows the success toast.
        if (resultCode == PixelCopy.SUCCESS) {
            // The bitmap is recycled right after compressing, so callers must not use it after a
            // successful copy.
            scope.launch(Dispatchers.IO) {
                val file = File(fileName)
                if (!file.exists()) {
                    file.createNewFile()
                }
                try {
                    FileOutputStream(file).use { out ->
                        val bos = BufferedOutputStream(out)
                        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        photoBitmap.recycle()
                        bos.flush()
                        out.flush()
                        // Posted once the JPEG bytes are flushed and before the album copy.
                        EventBus.getDefault().post(UpdateNewestUSBPhotoEvent())
                        out.close()
                    }
                    AlbumSaver.saveImageToAlbum(AppContext.context, fileName)
                    ToastUtils.showToast(R.string.mc_take_photo_success)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    ToastUtils.showToast(R.string.mc_take_photo_fail)
                } catch (e: IOException) {
                    e.printStackTrace()
                    ToastUtils.showToast(R.string.mc_take_photo_fail)
                }
            }
        }
    }
}
