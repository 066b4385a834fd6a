/*
 * Fragment that shows infrared video inside a TextureView for picture-in-picture. Once the view's
 * SurfaceTexture is available, it is posted in an InfraredVideoEvent over EventBus so a subscriber
 * can draw into it, and the view is rotated. The exit button turns the PIP setting off in
 * AppSettings and posts ExitPIPEvent.
 */
package app.camera

import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View

import base.BaseFragment

import com.bralatro.modulebase.event.ExitPIPEvent
import com.bralatro.modulebase.event.InfraredVideoEvent
import com.bralatro.usbinfo.R

import org.greenrobot.eventbus.EventBus

class InfraredVideoFragment : BaseFragment() {
    lateinit var videoView: TextureView
    private var viewWidth = 0
    private var viewHeight = 0

    private fun onExitClicked(view: View) {
        // The flag is cleared before the event is posted, so handlers of ExitPIPEvent that read
        // AppSettings.isPipEnabled already see false.
        AppSettings.isPipEnabled = false
        EventBus.getDefault().post(ExitPIPEvent())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_infrared_video
    }

    override fun initView() {
        videoView = findView(R.id.tv_video) as TextureView
        findView(R.id.iv_exit)
            .setOnClickListener { view: View -> this.onExitClicked(view) }

        videoView.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                EventBus.getDefault().post(InfraredVideoEvent(surface))
                viewWidth = width
                viewHeight = height
                applyVideoRotation(0)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                applyVideoRotation(0)
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                surface.release()
                // Returning false tells TextureView to leave the surface to this code, which is
                // why it is released on the line above.
                return false
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        })
    }

    /**
     * Handles only 0 and 180; any other value leaves the view as it is. For 0 on a 400x300 view,
     * it turns 90 degrees about (150, 150). For 180 it turns 270 degrees about (width/2, width/2).
     */
    fun applyVideoRotation(rotation: Int) {
        rotation?.let {
            when (it) {
                0 -> {
                    videoView.rotation = (rotation + 90).toFloat()
                    videoView.pivotX = videoView.height / 2.0f
                    videoView.pivotY = videoView.height / 2.0f
                }
                180 -> {
                    videoView.rotation = (rotation + 90).toFloat()
                    videoView.pivotX = videoView.width / 2.0f
                    videoView.pivotY = videoView.width / 2.0f
                }
            }
        }
    }
}
