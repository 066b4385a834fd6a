/*
 * Manages one settings panel laid over the camera preview. A shared root view holds whichever of
 * five panels was opened last: light, contrast, rotation, a horizontal PreviewMode list or a
 * horizontal ImageMode list. An Int tag on that view identifies the panel. Each click handler
 * toggles the panel if its tag is current; otherwise it clears the root, inflates the layout and
 * wires listeners that update AppSettings and send USB packets. A 30-second main-thread coroutine
 * hides the panel and fires hideCallback, and touch or scroll activity pauses and restarts that
 * countdown, while separate helpers rotate and reposition overlay views. setRootView must run
 * before any other call.
 */
package app.capture

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.AppSettings
import app.camera.ImageModeAdapter
import app.camera.WeicaiAdapter
import event.EventCenter
import util.AppLogger
import util.DensityUtil
import app.view.ViewSizeUtils
import com.bralatro.camera.CameraNative
import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usbinfo.R
import com.bralatro.usbinfo.activity.PreviewActivity
import com.bralatro.widget.SingleSelectionLinearLayout
import com.bralatro.widget.seekbarzoom.IndicatorSeekBar
import com.bralatro.widget.seekbarzoom.OnSeekChangeListener
import com.bralatro.widget.seekbarzoom.SeekParams
import com.chad.library.adapter4.BaseQuickAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
object PreviewUtils {
    /**
     * Shared container for every panel; it is lateinit, so setRootView must come before any click
     * handler, reset or rotation method. Its tag holds the panel id: -1 none, 0 PreviewMode list,
     * 1 light, 2 contrast, 3 rotation, 4 ImageMode list.
     */
    private lateinit var mRootView: ViewGroup
    /**
     * Replaced by a new adapter each time the tag-0 panel is inflated. The tag-0 toggle branch and
     * applyPanelRotation use it only once that inflate has set tag 0, so it is initialised by
     * then.
     */
    private lateinit var mPreviewWeicaiSettingAdapter: WeicaiAdapter
    /**
     * Same lifecycle as the tag-0 adapter, but for tag 4; only onImgModeClicked's rebuild branch
     * assigns it.
     */
    private lateinit var mPreviewImgModeSettingAdapter: ImageModeAdapter
    /**
     * Normalised angle of the panel contents. New and reopened panels read it, so they appear
     * already turned to match the device orientation.
     */
    private var panelRotation = 0
    /**
     * Invoked only from hideRootView, which only the countdown calls, so closing a panel with its
     * own button does not fire it.
     */
    private var hideCallback: (() -> Unit)? = null
    /**
     * Receives the PreviewMode matching the stored colorize code after applyColorToCamera; the
     * type is nullable because fromCode can yield null.
     */
    private var colorCallback: ((PreviewMode?) -> Unit)? = null
    /**
     * Checked rotation option, restored when the rotation panel is inflated again; index n
     * contributes n*90 degrees to the angle calculation.
     */
    private var rotationIndex = 0
    /**
     * Unnormalised angle of the video view. It may pass 360 or go negative, which lets each step
     * animate the short way round.
     */
    private var rotation = 0

    // 倒计时协程相关变量
    private var countdownJob: Job? = null
    /**
     * Main dispatcher, so the delayed hide changes view visibility on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)


    /**
     * Order matters here: the mode is written first because applyImgMode reads it back from
     * AppSettings. Outside PreviewActivity the choice is only stored and highlighted, with no
     * packet sent and no timer restart.
     */
    private fun onImgModeItemClick(mActivity: Activity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        AppSettings.setImageMode((adapter.items[position] as ImageMode).osd)
        if (mActivity is PreviewActivity) {
            startCountdown()
            applyImgMode(mActivity)
        }
        mPreviewImgModeSettingAdapter.setMode(adapter.items[position] as ImageMode)
    }

    /**
     * As with image mode, setColorize must run before applyColorToCamera, which reads the code
     * back from AppSettings rather than taking it as an argument.
     */
    private fun onWeicaiItemClick(mActivity: Activity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        AppSettings.setColorize((adapter.items[position] as PreviewMode).code)
        if (mActivity is PreviewActivity) {
            startCountdown()
            applyColorToCamera(mActivity.cameraNative)
        }
        mPreviewWeicaiSettingAdapter.setSelectedType(adapter.items[position] as PreviewMode)
    }

    /**
     * Cancelling the earlier job first keeps at most one pending hide, so each call moves the
     * deadline to 30 s after the latest interaction.
     */
    fun startCountdown() {
        cancelCountdown() // 先取消之前的倒计时
        countdownJob = scope.launch {
            delay(30000) // 30秒
            // Reached only if the job is not cancelled during the delay, since delay is a
            // cancellation point.
            hideRootView()
        }
    }

    private fun cancelCountdown() {
        countdownJob?.cancel()
        countdownJob = null
    }

    /**
     * Kept equal to mRootView.tag by setViewTag. setRootView copies it onto a newly supplied root,
     * so the current panel id carries over.
     */
    private var viewTag = -1
    /**
     * The cast relies on the tag being an Int, which setRootView and setViewTag ensure.
     */
    private fun getViewTag(): Int =
        mRootView.tag as Int

    /**
     * The visibility check stops hideCallback from firing when the panel was already closed by its
     * button.
     */
    private fun hideRootView() {
        if (mRootView.visibility == View.VISIBLE) {
            mRootView.visibility = View.GONE
            hideCallback?.invoke() //告诉外面改变状态
        }
    }

    private fun setViewTag(tag: Int) {
        viewTag = tag
        mRootView.tag = viewTag
    }

    /**
     * Tag 1 means the light panel is loaded, so a click only toggles it: hiding cancels the timer,
     * and showing re-requests the value, reapplies rotation and restarts the timer. Any other tag
     * rebuilds the panel from the layout.
     */
    fun onLightClicked(mActivity: FragmentActivity) {
        AppLogger.e("点击亮度")
        when (getViewTag()) {
            1 -> {
                if (mRootView.visibility == View.VISIBLE) {
                    mRootView.visibility = View.GONE
                    cancelCountdown()
                    AppLogger.e("点击不出现")
                } else {
                    if (mActivity is BaseUsbActivity) {
                        // Asks the device for the current light value; the reply comes back
                        // through EventCenter.lightLiveData and is applied to the seek bar below.
                        mActivity.sendData(SendPacketUtil.getLight())
                    }
                    // Needed because applyPanelRotation returns early while the panel is hidden,
                    // so rotations made in the meantime would otherwise not show.
                    applyLightPanelRotation(panelRotation)
                    mRootView.visibility = View.VISIBLE
                    startCountdown()
                    AppLogger.e("点击出现")
                }
            }

            else -> {
                if (mActivity is BaseUsbActivity) {
                    mActivity.sendData(SendPacketUtil.getLight())
                }
                mRootView.visibility = View.VISIBLE
                mRootView.removeAllViews()
                startCountdown()
                // The tag is set before inflating so that applyLightPanelRotation at the end of
                // this branch sees tag 1.
                setViewTag(1)
                // Tags 1 and 2 use the same light layout. That is why applyPanelRotation and
                // applyLightPanelRotation handle them together.
                LayoutInflater.from(mActivity).inflate(R.layout.layout_preview_setting_light, null)
                    .apply {
                        mRootView.addView(this)
                        findViewById<LinearLayout>(R.id.ll_main).layoutParams =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        // Seek bar steps are scaled by 5 in both directions: multiplied when
                        // sending and divided when a device value arrives.
                        val isbProgress = findViewById<IndicatorSeekBar>(R.id.isb_action)
                        isbProgress.setOnSeekChangeListener(object : OnSeekChangeListener {
                            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {
                                // Pausing the timer while the finger is down keeps the panel from
                                // hiding in the middle of a drag.
                                cancelCountdown()
                            }

                            override fun onSeeking(seekParams: SeekParams?) {}
                            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
                                startCountdown()
                                if (mActivity is BaseUsbActivity) {
                                    // Progress 20 goes out as 100. saveConfig is sent after the
                                    // new value so that the device stores it.
                                    mActivity.sendData(SendPacketUtil.setLight(isbProgress.progress * 5))
                                    mActivity.sendData(SendPacketUtil.saveConfig())
                                }
                            }
                        })
                        // The observer is tied to mActivity's lifecycle. The one an earlier inflate
                        // added is removed first, so only this seek bar is observed.
                        EventCenter.lightLiveData.removeObservers(mActivity)
                        EventCenter.lightLiveData.observe(mActivity) {
                            // Negative values carry no reading and leave the bar unchanged.
                            if (it < 0) {
                                return@observe
                            }
                            // The seek bar's tag marks that a device value has been applied. Only
                            // the first non-negative value after this inflate moves the bar, e.g.
                            // 100 sets progress 20; later values leave the bar as the user set it.
                            if (isbProgress.tag != 1) {
                                isbProgress.setProgress(it / 5.0f)
                                isbProgress.tag = 1
                            }
                        }
                    }

                // Runs after the inflate so the new min, max and progress views start at the
                // stored panel angle without an animation.
                applyLightPanelRotation(panelRotation)
            }

        }
    }

    @SuppressLint("ResourceType")
    fun onRotateClicked(mActivity: FragmentActivity) {
        when (getViewTag()) {
            3 -> {
                if (mRootView.visibility == View.VISIBLE) {
                    mRootView.visibility = View.GONE
                } else {
                    mRootView.visibility = View.VISIBLE
                    // Visibility is set first because applyPanelRotation does nothing while the
                    // root is GONE.
                    applyPanelRotation(panelRotation)
                }
            }

            else -> {
                cancelCountdown()
                mRootView.visibility = View.VISIBLE
                mRootView.removeAllViews()
                // The tag is set before inflating so that applyPanelRotation at the end of this
                // branch takes the tag-3 path.
                setViewTag(3)
               LayoutInflater.from(mActivity).inflate(R.layout.layout_preview_setting_rotate, null)
                    .apply {
                        mRootView.addView(this)
                        findViewById<LinearLayout>(R.id.ll_main).layoutParams =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        val rgRadioGroup =
                            findViewById<SingleSelectionLinearLayout>(R.id.rg_radio_group)
                        // Rechecks the last chosen option, since the panel is rebuilt from a fresh
                        // layout.
                        rgRadioGroup.setSelected(rotationIndex)
                        rgRadioGroup.setOnCheckedChangeListener(object : SingleSelectionLinearLayout.OnCheckedChangeListener {
                            override fun onCheckedChanged(view: SingleSelectionLinearLayout, checkedView: View, index: Int) {
                                // An index of -1 means nothing is checked; the stored index and
                                // angle are then left as they are.
                                if (index == -1) return
                                // The base angle keeps the current full-turn count and swaps in
                                // index*90. For example, rotation -90 gives floorDiv -1, so index
                                // 0 yields -360.
                                rotationIndex = index
                                // 计算旋转角度并进行标准化
                                var nextRotation =
                                    Math.floorDiv(PreviewUtils.rotation, 360) * 360 + 90 * index

                                // 选择较短的旋转方向
                                if (nextRotation - PreviewUtils.rotation == 270) {
                                    // From 0 to index 3 the base is 270, a difference of 270, so
                                    // -90 is used: one quarter turn back instead of three forward.
                                    nextRotation -= 360
                                } else if (nextRotation - PreviewUtils.rotation == -270) {
                                    // From -90 to index 0 the base is -360, a difference of -270,
                                    // so 0 is used. From 270 to index 0 the result is 360. A
                                    // 180-degree change keeps its base value.
                                    nextRotation = PreviewUtils.rotation + 90
                                }

                                // 添加视频视图的旋转动画
                                val videoView =
                                    mActivity.findViewById<View>(R.id.fl_video_view)
                                // Height for the unrotated video, 3:4 of the screen width; a width
                                // of 1080 px gives 810.
                                val targetHeight =
                                    mActivity.resources.displayMetrics.widthPixels * 3 / 4
                                // After a quarter turn the height becomes 4:3 of the width, 1440
                                // for 1080. Kotlin's % keeps the dividend's sign, so -90 must be
                                // checked as well as 90.
                                val animatedTargetHeight =
                                    if (nextRotation % 180 == 90 || nextRotation % 180 == -90) {
                                        mActivity.resources.displayMetrics.widthPixels * 4 / 3
                                    } else {
                                        targetHeight
                                    }


                                // Stored before animating, so a further option chosen during the
                                // animation is computed from the new target.
                                PreviewUtils.rotation = nextRotation
                                ViewRotator.animateRotationAndHeight(
                                    videoView,
                                    PreviewUtils.rotation,
                                    animatedTargetHeight
                                )

                            }
                        })

                    }
                // Turns the four freshly inflated option labels to the stored panel angle.
                applyPanelRotation(panelRotation)
            }
        }
    }

    /**
     * Same toggle-or-rebuild pattern as the light panel, for tag 0: a horizontal list of every
     * PreviewMode.
     */
    fun onWeicaiClicked(mActivity: Activity) {
        when (getViewTag()) {
            0 -> {
                if (mRootView.visibility == View.VISIBLE) {
                    mRootView.visibility = View.GONE
                    cancelCountdown()
                } else {
                    // A reopened list must catch up with rotations made while it was hidden,
                    // because applyPanelRotation skipped it.
                    mPreviewWeicaiSettingAdapter.updateVisibleItemsRotation(panelRotation)
                    startCountdown()
                    mRootView.visibility = View.VISIBLE
                }
            }

            else -> {
                mRootView.visibility = View.VISIBLE
                mRootView.removeAllViews()
                setViewTag(0)
                startCountdown()
                LayoutInflater.from(mActivity).inflate(R.layout.layout_preview_setting_weicai, null)
                    .apply {
                        mRootView.addView(this)
                        val rvContent = findViewById<RecyclerView>(R.id.rv_content)
                        val layoutManager =
                            LinearLayoutManager(mActivity)
                        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        rvContent.layoutManager = layoutManager
                        // Each inflate creates a new adapter and overwrites the field, so the
                        // toggle branch and applyPanelRotation always work on the list currently
                        // shown.
                        mPreviewWeicaiSettingAdapter = WeicaiAdapter()
                        mPreviewWeicaiSettingAdapter.setRotation(panelRotation)
                        rvContent.adapter = mPreviewWeicaiSettingAdapter
                        // Dragging pauses the hide timer; once scrolling settles to idle, a full
                        // 30 s starts again.
                        rvContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                when (newState) {
                                    RecyclerView.SCROLL_STATE_DRAGGING -> {

                                        cancelCountdown()
                                    }
                                    RecyclerView.SCROLL_STATE_IDLE -> {
                                        startCountdown()
                                    }
                                }
                            }
                        })

                        val list = ArrayList<PreviewMode>()
                        list.addAll(PreviewMode.values())
                        mPreviewWeicaiSettingAdapter.submitList(list)
                        // Highlights the stored colorize code; if fromCode returns null, no item
                        // is marked.
                        PreviewMode.fromCode(AppSettings.getColorize())
                            ?.let {
                                mPreviewWeicaiSettingAdapter.setSelectedType(it)
                            }
                        mPreviewWeicaiSettingAdapter.setOnItemClickListener { adapter, view, position ->
                            onWeicaiItemClick(mActivity, adapter, view, position)
                        }

                    }
            }
        }
    }

    /**
     * Setting the tag to -1 makes the next click on any button take the else branch and inflate a
     * fresh panel. hideCallback and colorCallback are kept.
     */
    fun reset() {
        panelRotation = 0
        // Only the panel contents are removed; the root's visibility is left as it was.
        mRootView.removeAllViews()
        setViewTag(-1)
        mRootView.tag = -1
        // Only the stored angle and index are cleared; the video view's current rotation is not
        // changed here.
        rotation = 0
        rotationIndex = 0
        cancelCountdown()
    }

    /**
     * Copies the current viewTag onto the new root so that getViewTag's Int cast holds before any
     * panel has been opened on it.
     */
    fun setRootView(mView: ViewGroup) {
        this.mRootView = mView
        mRootView.tag = viewTag
    }

    fun setColorCallback(callback: (PreviewMode?) -> Unit) {
        this.colorCallback = callback
    }

    /**
     * Uses translation relative to the laid-out position, so the view must already be measured;
     * its parent is cast to ViewGroup. A value of 90 or 270 rotates the view, and any other value
     * restores it. width / 2 is integer division.
     */
    fun adjustDateTimeRotation(dateTimeTextView: View, rotation: Int) {
        val parentView = dateTimeTextView.parent as ViewGroup

        when (rotation) {
            90 -> {
                dateTimeTextView.rotation = rotation.toFloat()
                // With a parent 1000 px wide and a view 400 px wide, this gives -(1000 - 200) =
                // -800 plus 24 dp in pixels, moving the view toward the left edge.
                dateTimeTextView.translationX =
                    -(parentView.width - dateTimeTextView.width / 2).toFloat() + DensityUtil.dp2px(
                        24f
                    )
                dateTimeTextView.translationY =
                    -dateTimeTextView.width / 2.0f + DensityUtil.dp2px(22f)
            }

            270 -> {
                dateTimeTextView.rotation = rotation.toFloat()
                // For 270, the offset is half the view width less 24 dp, e.g. 200 px minus 24 dp
                // for a 400 px view.
                dateTimeTextView.translationX =
                    (dateTimeTextView.width / 2).toFloat() - DensityUtil.dp2px(24f)
                dateTimeTextView.translationY =
                    -(parentView.height - dateTimeTextView.width / 2).toFloat() + DensityUtil.dp2px(22f)
            }

            else -> {
                dateTimeTextView.rotation = 0f
                dateTimeTextView.translationX = 0f
                dateTimeTextView.translationY = 0f
            }
        }
    }

    fun setHideCallback(callback: () -> Unit) {
        this.hideCallback = callback
    }

    /**
     * Sketch is applied locally through setJungle(true), and the device is sent Common. Any other
     * mode turns Jungle off and is sent unchanged.
     */
    fun applyImgMode(mActivity: FragmentActivity) {
        val imgMode = AppSettings.imageMode
        if (mActivity is PreviewActivity) {
            mActivity.cameraNative.setJungle(imgMode == ImageMode.Sketch.osd)
            if (imgMode == ImageMode.Sketch.osd) {
                mActivity.sendData(SendPacketUtil.setImgMode(ImageMode.Common.osd))
            } else {
                mActivity.sendData(SendPacketUtil.setImgMode(imgMode))
            }
        }
    }

    /**
     * Unlike the date view, the logo gets absolute x and y. Rotation happens around the centre, so
     * after a quarter turn its visible width is its height.
     */
    fun adjustLogoRotation(logo: View, rotation: Int) {
        val parentView = logo.parent as ViewGroup

        when (rotation) {
            90 -> {
                logo.rotation = rotation.toFloat()
                // Visible right edge is x + w/2 + h/2 = parent width - 6 dp. For a 200x60 logo in
                // a 1000 px parent, x = -100 - 30 + 1000 - 6 dp.
                logo.x =
                    -(logo.width / 2).toFloat() - (logo.height / 2).toFloat() + parentView.width.toFloat() - DensityUtil.dp2px(
                        6f
                    )
                // Visible top edge is y + h/2 - w/2 = 0, so the rotated logo touches the top.
                logo.y = (logo.width / 2).toFloat() - (logo.height / 2).toFloat()
            }

            270 -> {
                logo.rotation = rotation.toFloat()
                // Visible left edge is x + w/2 - h/2 = 6 dp.
                logo.x = (logo.height / 2).toFloat() - (logo.width / 2).toFloat() + DensityUtil.dp2px(
                    6f
                )
                // Visible bottom edge is y + h/2 + w/2 = the parent height.
                logo.y =
                    parentView.height.toFloat() - (logo.width / 2).toFloat() - (logo.height / 2).toFloat()
            }

            else -> {
                logo.rotation = 0f
                logo.x = 0f
                // Unrotated: left edge, 6 dp below the top.
                logo.y = DensityUtil.dp2px(6f).toFloat()
            }
        }
    }

    /**
     * For 90 or 270 the view's centre is placed against the right or left edge, inset by 3 dp and
     * centred vertically. Any other value puts it top-centre, 3 dp down.
     */
    fun adjustRecordViewRotation(recordView: View, rotation: Int) {
        val parentView = recordView.parent as ViewGroup
        val margin = DensityUtil.dp2px(3f).toFloat()

        when (rotation) {
            90 -> {
                recordView.rotation = rotation.toFloat()
                val newCenterX =
                    parentView.width - margin - recordView.height / 2
                val newCenterY = parentView.height / 2.0f
                // x and y address the unrotated top-left corner, so half the width and height are
                // subtracted from the chosen centre.
                recordView.x = newCenterX - recordView.width / 2f
                recordView.y = newCenterY - recordView.height / 2f
            }

            270 -> {
                recordView.rotation = rotation.toFloat()
                val newCenterX = margin + recordView.height / 2
                val newCenterY = parentView.height / 2.0f
                recordView.x = newCenterX - recordView.width / 2f
                recordView.y = newCenterY - recordView.height / 2f
            }

            else -> {
                recordView.rotation = 0f
                recordView.x = (parentView.width - recordView.width).toFloat() / 2
                recordView.y = margin
            }
        }
    }

    /**
     * Rotates the scale strip into a vertical bar along the left (90) or right (270) side. The
     * offsets are measured from the bottom-centre position set by the gravity at the end.
     */
    fun adjustScaleScrollViewRotation(scaleScrollViewParent: View, rotation: Int) {
        val containerView = scaleScrollViewParent.parent as ViewGroup

        when (rotation) {
            90 -> {
                scaleScrollViewParent.rotation = rotation.toFloat()
                // Bottom-centre places the centre at (W/2, H - h/2). These offsets move it to
                // (h/2, H/2), against the left edge and vertically centred.
                scaleScrollViewParent.translationX = -(containerView.width - scaleScrollViewParent.height).toFloat() / 2
                scaleScrollViewParent.translationY = -(containerView.height - scaleScrollViewParent.height).toFloat() / 2
                // Width becomes the container height, so the turned strip spans the container top
                // to bottom.
                ViewSizeUtils.setWidth(scaleScrollViewParent, containerView.height)
            }

            270 -> {
                scaleScrollViewParent.rotation = rotation.toFloat()
                scaleScrollViewParent.translationY = -(containerView.height - scaleScrollViewParent.height).toFloat() / 2
                scaleScrollViewParent.translationX =
                    (containerView.width - scaleScrollViewParent.height).toFloat() / 2
                ViewSizeUtils.setWidth(scaleScrollViewParent, containerView.height)
            }

            else -> {
                scaleScrollViewParent.rotation = 0f
                scaleScrollViewParent.translationX = 0f
                scaleScrollViewParent.translationY = 0f
                // Unrotated, the strip spans the container width again, undoing the earlier width
                // change.
                ViewSizeUtils.setWidth(scaleScrollViewParent, containerView.width)
            }
        }
        // 手动调整子视图位置
        // 将子视图居中
        val layoutParams =
            FrameLayout.LayoutParams(
                scaleScrollViewParent.layoutParams.width,
                scaleScrollViewParent.layoutParams.height
            )
        // The new params copy the current width and height. Bottom and horizontal-centre gravity
        // apply only within a FrameLayout parent, and the translations above are measured from
        // that position.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        scaleScrollViewParent.layoutParams = layoutParams
    }

    /**
     * 90 places the text in the bottom-right corner, 270 in the top-left corner and any other
     * value in the top-right corner, each with a 6 dp inset.
     */
    fun adjustScaleTextRotation(scaleTextView: View, rotation: Int) {
        val parentView = scaleTextView.parent as ViewGroup

        when (rotation) {
            90 -> {
                scaleTextView.rotation = rotation.toFloat()
                scaleTextView.x =
                    parentView.width.toFloat() - scaleTextView.width - DensityUtil.dp2px(6f) + (scaleTextView.width - scaleTextView.height) / 2
                scaleTextView.y =
                    parentView.height.toFloat() - scaleTextView.height - DensityUtil.dp2px(6f) - (scaleTextView.width - scaleTextView.height) / 2
            }

            270 -> {
                scaleTextView.rotation = rotation.toFloat()
                // For 270 the visible left edge x + w/2 - h/2 comes to 6 dp, and the visible top
                // edge likewise.
                scaleTextView.x =
                    DensityUtil.dp2px(6f).toFloat() - (scaleTextView.width - scaleTextView.height) / 2
                scaleTextView.y =
                    DensityUtil.dp2px(6f).toFloat() + (scaleTextView.width - scaleTextView.height) / 2
            }

            else -> {
                scaleTextView.rotation = 0f
                scaleTextView.x = (parentView.width - scaleTextView.width).toFloat() - DensityUtil.dp2px(6f)
                scaleTextView.y = DensityUtil.dp2px(6f).toFloat()
            }
        }
    }

    /**
     * The raw angle i goes to the animations so they can take the turn the caller chose; only the
     * normalised copy is kept for later inflates.
     */
    fun applyPanelRotation(i: Int) {
        // panelRotation is stored normalised, while the animations below use the raw angle.
        panelRotation = ViewRotator.normalizeAngle(i)
        // applyPanelRotation returns early while the panel is hidden. Because of this, each reopen
        // branch below has to reapply panelRotation itself.
        if (mRootView.visibility == View.GONE || getViewTag() == -1) return
        when {
            // Tags 1 and 2 share the light layout, so they animate the same three views.
            getViewTag() == 1 || getViewTag() == 2 -> {
                ViewRotator.animateRotation(mRootView.findViewById<View>(R.id.tv_min), i)
                ViewRotator.animateRotation(mRootView.findViewById<View>(R.id.tv_max), i)
                ViewRotator.animateRotation(mRootView.findViewById<View>(R.id.isb_progress), i)
            }

            getViewTag() == 0 -> {
                // List panels restyle only their visible items; items bound later take the
                // adapter's own state.
                mPreviewWeicaiSettingAdapter.updateVisibleItemsStyle(panelRotation)
            }

            getViewTag() == 4 -> {
                mPreviewImgModeSettingAdapter.updateVisibleItemsStyle(panelRotation)
            }

            // Turns each of the four option labels, leaving the group's layout unrotated.
            getViewTag() == 3 -> {
                val rgRadioGroup =
                    mRootView.findViewById<SingleSelectionLinearLayout>(R.id.rg_radio_group)
                val textView1 = rgRadioGroup.findViewById<View>(R.id.tv_revert_rotation_0)
                val textView2 = rgRadioGroup.findViewById<View>(R.id.tv_revert_rotation_90)
                val textView3 = rgRadioGroup.findViewById<View>(R.id.tv_revert_rotation_180)
                val textView4 = rgRadioGroup.findViewById<View>(R.id.tv_revert_rotation_270)
                ViewRotator.animateRotation(textView1, i)
                ViewRotator.animateRotation(textView2, i)
                ViewRotator.animateRotation(textView3, i)
                ViewRotator.animateRotation(textView4, i)
            }
        }
    }

    /**
     * Has no visibility check and applies the angle without animation. Callers pass the stored
     * panelRotation after inflating or before showing a panel.
     */
    fun applyLightPanelRotation(i: Int) {
        if (getViewTag() == 1 || getViewTag() == 2) {
            ViewRotator.setRotationInstant(mRootView.findViewById<View>(R.id.tv_min), i)
            ViewRotator.setRotationInstant(mRootView.findViewById<View>(R.id.tv_max), i)
            ViewRotator.setRotationInstant(mRootView.findViewById<View>(R.id.isb_progress), i)
        }
    }

    /**
     * The colorize code is read from AppSettings, so it must be stored before this is called.
     */
    fun applyColorToCamera(cameraNative: CameraNative) {
        val colorize = AppSettings.getColorize()
        cameraNative.setColor(colorize)
        colorCallback?.invoke(PreviewMode.fromCode(colorize))
    }

    /**
     * Same flow as onLightClicked for tag 2, but it sends setContrast and does not request the
     * current value on open.
     */
    fun onContrastClicked(mActivity: FragmentActivity) {
        when (getViewTag()) {
            2 -> {
                if (mRootView.visibility == View.VISIBLE) {
                    mRootView.visibility = View.GONE
                    cancelCountdown()
                } else {
                    applyLightPanelRotation(panelRotation)
                    mRootView.visibility = View.VISIBLE
                    startCountdown()
                }
            }

            else -> {
                mRootView.visibility = View.VISIBLE
                mRootView.removeAllViews()
                setViewTag(2)
                startCountdown()
                LayoutInflater.from(mActivity).inflate(R.layout.layout_preview_setting_light, null)
                    .apply {
                        mRootView.addView(this)
                        findViewById<LinearLayout>(R.id.ll_main).layoutParams =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        val isbProgress = findViewById<IndicatorSeekBar>(R.id.isb_action)
                        isbProgress.setOnSeekChangeListener(object : OnSeekChangeListener {
                            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {
                                cancelCountdown()
                            }

                            override fun onSeeking(seekParams: SeekParams?) {}
                            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
                                startCountdown()
                                if (mActivity is BaseUsbActivity) {
                                    mActivity.sendData(
                                        SendPacketUtil.setContrast(
                                            isbProgress.progress * 5
                                        )
                                    )
                                    mActivity.sendData(SendPacketUtil.saveConfig())
                                }
                            }
                        })
                        // Clears the observer from an earlier inflate first, so only this seek bar
                        // receives contrast values.
                        EventCenter.contrastLiveData.removeObservers(mActivity)
                        EventCenter.contrastLiveData.observe(mActivity) {
                            if (it < 0) {
                                return@observe
                            }
                            if (isbProgress.tag != 1) {
                                isbProgress.setProgress(it / 5.0f)
                                isbProgress.tag = 1
                            }
                        }
                    }
                applyLightPanelRotation(panelRotation)
            }
        }
    }

    /**
     * Tag 4 reuses the tag-0 list layout but binds an ImageModeAdapter holding every ImageMode.
     */
    fun onImgModeClicked(mActivity: Activity) {
        when (getViewTag()) {
            4 -> {
                if (mRootView.visibility == View.VISIBLE) {
                    mRootView.visibility = View.GONE
                    cancelCountdown()
                } else {
                    // Like the tag-0 list, a reopened panel catches up with rotations made while
                    // it was hidden.
                    mPreviewImgModeSettingAdapter.updateVisibleItemsRotation(panelRotation)
                    startCountdown()
                    mRootView.visibility = View.VISIBLE
                }
            }

            else -> {
                mRootView.visibility = View.VISIBLE
                mRootView.removeAllViews()
                setViewTag(4)
                startCountdown()
                LayoutInflater.from(mActivity).inflate(R.layout.layout_preview_setting_weicai, null)
                    .apply {
                        mRootView.addView(this)
                        val rvContent = findViewById<RecyclerView>(R.id.rv_content)
                        val layoutManager =
                            LinearLayoutManager(mActivity)
                        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        rvContent.layoutManager = layoutManager
                        mPreviewImgModeSettingAdapter = ImageModeAdapter()
                        mPreviewImgModeSettingAdapter.setRotation(panelRotation)
                        rvContent.adapter = mPreviewImgModeSettingAdapter
                        rvContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                when (newState) {
                                    RecyclerView.SCROLL_STATE_DRAGGING -> {

                                        cancelCountdown()
                                    }

                                    RecyclerView.SCROLL_STATE_IDLE -> {
                                        startCountdown()
                                    }
                                }
                            }
                        })

                        val selectedColor =
                            PreviewMode.fromCode(AppSettings.getColorize())
                        val selectedImageMode = ImageMode.fromCode(AppSettings.imageMode)
                        val list = ImageMode.values().toList()
                        mPreviewImgModeSettingAdapter.submitList(list)
                        // The adapter is also given the current PreviewMode colour, along with the
                        // stored image mode to highlight.
                        mPreviewImgModeSettingAdapter.setColor(selectedColor)
                        mPreviewImgModeSettingAdapter.setMode(selectedImageMode)
                        mPreviewImgModeSettingAdapter.setOnItemClickListener { adapter, view, position ->
                            onImgModeItemClick(mActivity, adapter, view, position)
                        }

                    }
            }
        }
    }


}
