// Stand-in for the phone's renderer under Robolectric, which draws no window. A TextureView gets a
// SurfaceTexture when it comes onto a window, as the renderer gives it one for its first frame, and
// its listener hears onSurfaceTextureAvailable; the view's later size changes and its removal reach
// the listener through TextureView's own code, as on a phone. A PixelCopy of a window is answered as
// the renderer answers it (PixelCopyRenderer, below). Registered as shadows in
// src/test/resources/robolectric.properties.
package standin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.PixelCopy
import android.view.TextureView
import android.view.Window
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowView
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(TextureView::class)
class TextureViewRenderer : ShadowView() {
    @RealObject
    private lateinit var view: TextureView

    @Implementation
    protected fun onAttachedToWindow() {
        reflector(TextureViewDirect::class.java, view).onAttachedToWindow()
        if (view.surfaceTexture != null) return
        val texture = SurfaceTexture(false)
        view.setSurfaceTexture(texture)
        // This is called at attach, before the first layout, so the size may still be 0; on a
        // phone it comes at the first draw, after layout.
        view.surfaceTextureListener?.onSurfaceTextureAvailable(texture, view.width, view.height)
    }

    @ForType(TextureView::class)
    private interface TextureViewDirect {
        @Direct
        fun onAttachedToWindow()
    }
}

// PixelCopy of a window as the phone's renderer answers it: the window's views drawn on the main
// thread, the asked-for area scaled into the bitmap, the answer through the given Handler. Robolectric's
// own draws and answers on the asking thread, and its hardware path cannot draw a TextureView.
@Implements(PixelCopy::class)
class PixelCopyRenderer {
    companion object {
        @JvmStatic
        @Implementation
        fun request(
            source: Window, srcRect: Rect?, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, handler: Handler,
        ) {
            // This always answers SUCCESS and never checks dest; Android's PixelCopy throws
            // IllegalArgumentException for a recycled or immutable bitmap.
            handler.post {
                val view = source.decorView
                val window = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(window))
                val area = srcRect ?: Rect(0, 0, view.width, view.height)
                Canvas(dest).drawBitmap(window, area, Rect(0, 0, dest.width, dest.height), null)
                window.recycle()
                listener.onPixelCopyFinished(PixelCopy.SUCCESS)
            }
        }
    }
}
