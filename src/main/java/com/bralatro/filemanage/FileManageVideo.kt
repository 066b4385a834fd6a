/*
 * Extends a StandardGSYVideoPlayer into a player for local video files, with a small start button,
 * a speed button and a cover image taken from the file's first frame. setUp reads the duration and
 * first frame with MediaMetadataRetriever and caches them in cachedDuration and firstFrame, so
 * getDuration has a value before the player reports one. The speed popup hands the choice to
 * SpeedSelectListener, which writes speedIndex back, and cloneParams copies speedIndex to the
 * other player instance. Taps go through a GestureListener built in a posted call from init, which
 * calls back into the internal wrappers. Several UI-state overrides keep the bottom bar visible
 * outside fullscreen and reset the shown time to 00:00 on completion.
 */
package com.bralatro.filemanage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import com.bralatro.widget.SingleSelectionLinearLayout
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.File

class FileManageVideo : StandardGSYVideoPlayer {
    private lateinit var smallStartButton: ImageView
    private lateinit var speedButton: TextView
    private lateinit var mCoverImage: ImageView
    /**
     * Filled lazily by firstFrameFromVideo and never cleared, so later reads skip the retriever.
     */
    private var firstFrame: Bitmap? = null
    /**
     * Length in milliseconds from the file's metadata, set by formatDuration. It is 0 when the
     * metadata is missing or not a number. getDuration returns it while the player still reports
     * 0.
     */
    private var cachedDuration: Long = 0
    /**
     * Exponent of the playback speed: SpeedSelectListener plays at 2^speedIndex, and showSpeedMenu
     * preselects this index.
     */
    var speedIndex = 0

    // System UI flags applied to the speed popup: immersive sticky with hidden navigation
    private val systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    /**
     * These flags expose the base class's drag state to GestureListener, which holds back the UI
     * toggle while any of them is set.
     */
    internal val isBrightness: Boolean get() = this.mBrightness

    internal val isChangePosition: Boolean
        get() = this.mChangePosition

    internal val isChangeVolume: Boolean get() = this.mChangeVolume

    /**
     * Reads the duration metadata and stores it in cachedDuration as a side effect, then returns
     * minutes:seconds. For example, 125400 ms is 125 s and shows as 02:05. Minutes are not wrapped
     * into hours, so 3725 s shows as 62:05.
     */
    private fun formatDuration(s: String): String {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever.setDataSource(s)
        this.cachedDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
        mediaMetadataRetriever.release()
        val seconds = this.cachedDuration / 1000
        return String.format("%02d:%02d", (seconds / 60).toInt(), (seconds % 60).toInt())
    }

    private fun onStartIconClick(view: View) {
        clickStartIcon()
    }

    /**
     * The popup is shown first and then repositioned once the menu has been measured. The first
     * position is computed before the content has a measured size.
     */
    private fun showSpeedMenu(context: Context, view: View) {
        val popupWindow = PopupWindow(context)
        val speedMenu = LayoutInflater.from(context).inflate(R.layout.filemanage_video_speed_menu, null) as SingleSelectionLinearLayout
        popupWindow.contentView = speedMenu
        popupWindow.isFocusable = true
        popupWindow.contentView.systemUiVisibility = this.systemUiFlags
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + (popupWindow.width - view.width) / 2, location[1] - popupWindow.height)
        speedMenu.measure(0, 0)
        val measuredHeight = speedMenu.measuredHeight
        val measuredWidth = speedMenu.measuredWidth
        // Centres the menu horizontally over the button and places it 10 px above it. Passing -1
        // for width and height keeps the popup's current size.
        popupWindow.update(location[0] - (measuredWidth - view.width) / 2, location[1] - measuredHeight - 10, -1, -1)
        speedMenu.setSelected(this.speedIndex)
        // The listener receives the popup and the button so that, after a pick, it can dismiss the
        // menu and relabel the button.
        speedMenu.setOnCheckedChangeListener(SpeedSelectListener(this, popupWindow, view))
    }

    /**
     * These wrappers let GestureListener, in the same package, call these base-class methods.
     */
    internal fun callOnClickUiToggle(event: MotionEvent) {
        this.onClickUiToggle(event)
    }

    internal fun callTouchDoubleUp(motionEvent: MotionEvent) {
        this.touchDoubleUp(motionEvent)
    }

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    @SuppressLint("InflateParams")
    override fun init(context: Context) {
        super.init(context)
        this.smallStartButton = findViewById(R.id.small_start)
        this.speedButton = findViewById(R.id.speed)
        this.mCoverImage = findViewById(R.id.thumbImage)
        // Shows the thumbnail layout while the player is idle, in the normal state or in error, so
        // the cover is visible before playback.
        if (this.mThumbImageViewLayout != null && (this.mCurrentState == -1 || this.mCurrentState == CURRENT_STATE_NORMAL || this.mCurrentState == CURRENT_STATE_ERROR)) {
            this.mThumbImageViewLayout.visibility = View.VISIBLE
        }
        this.smallStartButton.setOnClickListener { onStartIconClick(it) }
        this.speedButton.setOnClickListener { showSpeedMenu(context, it) }
        // Deferred with post until init has returned. From then on, gestureDetector routes taps
        // and double taps through GestureListener.
        post { initGestureDetector() }
    }

    /**
     * Returns the cached bitmap if there is one. Otherwise it extracts the frame at time 0 from
     * mUrl and caches it. The result can be null if no frame can be decoded.
     */
    private val firstFrameFromVideo: Bitmap?
        private get() = firstFrame ?: MediaMetadataRetriever().let {
            it.setDataSource(this.mUrl)
            this.firstFrame = it.getFrameAtTime(0)
            it.release()
            this.firstFrame
        }
    private fun initGestureDetector() {
        this.gestureDetector = GestureDetector(context.applicationContext, GestureListener(this))
    }

    private fun loadCoverFrame() {
        this.mCoverImage.setImageBitmap(firstFrameFromVideo)
    }

    /**
     * Keeps the bottom controls visible in the inline player. changeUiToNormal and hideAllWidget
     * do the same, while fullscreen keeps the base behaviour.
     */
    override fun changeUiToClear() {
        super.changeUiToClear()
        if (!this.mIfCurrentIsFullscreen) {
            this.mBottomContainer.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun changeUiToCompleteClear() {
        // After completion, progress and current time are reset to zero, as in
        // changeUiToCompleteShow and onAutoCompletion.
        super.changeUiToCompleteClear()
        setTextAndProgress(0, true)
        this.mCurrentTimeTextView.text = "00:00"
    }

    @SuppressLint("SetTextI18n")
    override fun changeUiToCompleteShow() {
        super.changeUiToCompleteShow()
        setTextAndProgress(0, true)
        this.mCurrentTimeTextView.text = "00:00"
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        if (!this.mIfCurrentIsFullscreen) {
            this.mBottomContainer.visibility = View.VISIBLE
        }
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        this.mStartButton.visibility = View.INVISIBLE
    }

    override fun cloneParams(from: GSYBaseVideoPlayer?, to: GSYBaseVideoPlayer?) {
        // Carries speedIndex between instances, so the fullscreen and inline players preselect the
        // same speed. Both arguments must be FileManageVideo, or the casts throw.
        super.cloneParams(from, to)
        (to as FileManageVideo).speedIndex = (from as FileManageVideo).speedIndex
    }

    override fun getDuration(): Long {
        // Until the player reports a length, the metadata length stands in, so the progress math
        // in onStopTrackingTouch works before playback starts.
        val duration = super.getDuration()
        return if (duration == 0L) this.cachedDuration else duration
    }

    @SuppressLint("SetTextI18n")
    override fun getEnlargeImageRes(): Int {
        // Refreshes the speed label whenever the base class asks for this icon. The speed is
        // truncated to an integer, so 2.0 shows as 2X.
        this.speedButton.text = this.speed.toInt().toString() + "X"
        return R.mipmap.mc_preview_icon_quanping
    }

    override fun getLayoutId(): Int {
        return if (this.mIfCurrentIsFullscreen) R.layout.filemanage_video_land else R.layout.filemanage_video_normal
    }

    @SuppressLint("SetTextI18n")
    override fun getShrinkImageRes(): Int {
        this.speedButton.text = this.speed.toInt().toString() + "X"
        return R.mipmap.mc_preview_icon_hor_to_ver
    }

    override fun hideAllWidget() {
        super.hideAllWidget()
        if (!this.mIfCurrentIsFullscreen) {
            this.mBottomContainer.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onAutoCompletion() {
        super.onAutoCompletion()
        setTextAndProgress(0, true)
        this.mCurrentTimeTextView.text = "00:00"
        onVideoReset()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // In the inline player, parent views are stopped from intercepting drags, so seek and
        // volume gestures stay with the player.
        if (!isIfCurrentIsFullscreen) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        super.onStopTrackingTouch(seekBar)
        // Only when the player is idle or paused does it turn the bar position into a start offset
        // and start playback from there.
        if (currentState != CURRENT_STATE_NORMAL && currentState != CURRENT_STATE_PAUSE) return
        val progress = seekBar!!.progress
        // For example, progress 50 of a 120000 ms video gives 60000 ms. At progress 100, a time
        // above 1000 ms is pulled back by 500 ms, so playback does not start at the very end.
        var time = progress * duration / 100
        if (progress == 100 && time > 1000) time -= 500
        Log.e("进度条bug:", "time:" + time + ";progress:" + seekBar.progress)
        this.mSeekOnStart = time
        this.mCurrentPosition = time
        clickStartIcon()
        // Set again after clickStartIcon, which may change it, so the stored position stays at the
        // chosen time.
        this.mCurrentPosition = time
    }

    override fun onSurfaceAvailable(surface: Surface?) {
        super.onSurfaceAvailable(surface)
        // Only for non-texture render types, and only once the player has left the normal and
        // preparing states, the thumbnail is hidden after 200 ms on the main thread.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE && this.mThumbImageViewLayout != null && this.mThumbImageViewLayout.visibility == View.VISIBLE && this.currentState != CURRENT_STATE_NORMAL && this.currentState != CURRENT_STATE_PREPAREING) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(200)
                mThumbImageViewLayout.visibility = View.INVISIBLE
            }
        }
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        // Once frame updates arrive, the thumbnail is hidden 50 ms later. This delayed direct
        // assignment, like the one above, is the only hide path, because setViewShowState refuses
        // to hide it.
        if (this.mThumbImageViewLayout != null && this.mThumbImageViewLayout.visibility == View.VISIBLE) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(50)
                mThumbImageViewLayout.visibility = View.INVISIBLE
            }
        }
    }

    override fun resetProgressAndTime() {
        // Skips the reset while a position is stored, such as one set by onStopTrackingTouch, so
        // the chosen time is not cleared. Otherwise it restores the total time from the file's
        // metadata.
        if (this.mCurrentPosition > 0) {
            return
        }
        super.resetProgressAndTime()
        this.mTotalTimeTextView.text = this.mUrl?.let { formatDuration(it) }
    }

    override fun resolveNormalVideoShow(oldF: View, vp: ViewGroup, gsyVideoPlayer: GSYVideoPlayer) {
        (gsyVideoPlayer as FileManageVideo).dismissProgressDialog()
        gsyVideoPlayer.dismissVolumeDialog()
        gsyVideoPlayer.dismissBrightnessDialog()
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
    }

    @SuppressLint("SetTextI18n")
    override fun setIfCurrentIsFullscreen(isFullscreen: Boolean) {
        super.setIfCurrentIsFullscreen(isFullscreen)
        this.speedButton.text = this.speed.toInt().toString() + "X"
    }

    override fun setUp(url: String?, cacheWithPlay: Boolean, cachePath: File?, mapHeadData: Map<String, String>?, title: String?): Boolean {
        val result = super.setUp(url, cacheWithPlay, cachePath, mapHeadData, title)
        // After the base setup, it loads the cover and the total time. Each opens the file with
        // its own MediaMetadataRetriever.
        loadCoverFrame()
        this.mTotalTimeTextView.text = url?.let { formatDuration(it) }
        return result
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        if (view == null) return
        // Requests to hide the thumbnail are ignored, so it stays up until a surface callback
        // hides it.
        if (view === this.mThumbImageViewLayout && visibility != View.VISIBLE) return
        super.setViewShowState(view, visibility)
    }

    override fun startPlayLogic() {
        super.startPlayLogic()
        this.mStartButton.visibility = View.INVISIBLE
    }

    override fun startProgressTimer() {
        // Replaces the base timer: it cancels any pending run, then starts progressRunnable after
        // 200 ms. The runnable keeps reposting itself while mPostProgress is true.
        cancelProgressTimer()
        this.mPostProgress = true
        postDelayed(this.progressRunnable, 200)
    }

    override fun startWindowFullscreen(context: Context?, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer {
        val startWindowFullscreen = super.startWindowFullscreen(context, actionBar, statusBar)
        (startWindowFullscreen as FileManageVideo).loadCoverFrame()
        return startWindowFullscreen
    }

    override fun updateStartImage() {
        super.updateStartImage()
        // Playing shows the stop icon. Every other state shows the play icon.
        if (this.mCurrentState == CURRENT_STATE_PLAYING) {
            this.smallStartButton.setImageResource(R.mipmap.mc_livepreview_window_stop_n)
        } else if (this.mCurrentState == CURRENT_STATE_ERROR) {
            this.smallStartButton.setImageResource(R.mipmap.mc_livepreview_window_play_n)
        } else {
            this.smallStartButton.setImageResource(R.mipmap.mc_livepreview_window_play_n)
        }
    }

    // Refreshes the progress while playing or paused; long videos are polled less often
    private val progressRunnable = object : Runnable {
        override fun run() {
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
                setTextAndProgress(0)
            }
            if (mPostProgress) {
                // For example, a 90000 ms video refreshes every 500 ms and a 45000 ms video every
                // 200 ms.
                if (duration > 60000) {
                    postDelayed(this, 500)
                } else {
                    postDelayed(this, 200)
                }
            }
        }
    }
}
