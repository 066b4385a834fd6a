// Stand-in for the phone's renderer under Robolectric, which draws no window. A TextureView gets a
// SurfaceTexture when it comes onto a window, as the renderer gives it one for its first frame, and
// its listener hears onSurfaceTextureAvailable; the view's later size changes and its removal reach
// the listener through TextureView's own code, as on a phone. Registered as a shadow in
// src/test/resources/robolectric.properties.
package standin

import android.graphics.SurfaceTexture
import android.view.TextureView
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
        view.surfaceTextureListener?.onSurfaceTextureAvailable(texture, view.width, view.height)
    }

    @ForType(TextureView::class)
    private interface TextureViewDirect {
        @Direct
        fun onAttachedToWindow()
    }
}
