/*
 * Builds a slide-up panel where the user picks a style, a colour and a position lock for a
 * CursorFocusView, and nudges it with arrow buttons. The init block fills two style lists (a
 * horizontal and a vertical one, sharing the same eleven items) and a three-item colour list. It
 * also wires their selection listeners so both style lists stay in step and style and colour stay
 * consistent. Each change ends in applyPreview, which restyles the cursor and packs all three
 * settings into the single int AppSettings.cursorStyle. show attaches the panel to a
 * RelativeLayout and slides it up, hide slides it down, updateRotation lays it out upright or
 * sideways, and destroy detaches it.
 */
package cursor.preview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.camera.AppSettings
import app.capture.ViewRotator
import com.bralatro.usbinfo.R
import com.bralatro.usbinfo.cursorsetting.CursorFocusView
import com.bralatro.widget.seekbarzoom.DpUtil

@SuppressLint("ClickableViewAccessibility")
class PreviewCursorPanel(private val context: Context, val cursorView: CursorFocusView) {

    /**
     * Inflated with no parent, so the panel has no layout params until show adds it with its own
     * RelativeLayout params.
     */
    @SuppressLint("InflateParams")
    private val panelView = LayoutInflater.from(context).inflate(R.layout.layout_preview_setting_cursor, null)
    private val styleRecycler: RecyclerView
    private val colorRecycler: RecyclerView
    private val verticalRecycler: RecyclerView
    /**
     * Last degree given to updateRotation; starting at 0 means a first updateRotation(0) returns
     * at once and keeps the XML layout.
     */
    private var rotation = 0
    private var anchorLayout: RelativeLayout? = null
    /**
     * Set true as soon as show starts its animation, and false only when hide's slide-down
     * animation ends.
     */
    private var isShown: Boolean = false

    init {
        panelView.visibility = View.GONE
        // Returning true consumes every touch on the panel, so touches there never reach the views
        // underneath.
        panelView.setOnTouchListener { _, _ -> true }
        panelView.findViewById<View>(R.id.iv_close).setOnClickListener { hide() }
        // isLockedSetting, styleIndex and colorIndex are getters with no backing field that read
        // AppSettings on each access, so using them here, before their declarations, is valid.
        cursorView.locked = isLockedSetting
        val tvItemStyle = panelView.findViewById<View>(R.id.tv_item_style)
        tvItemStyle.isSelected = true
        val tvItemColor = panelView.findViewById<View>(R.id.tv_item_color)
        val llStyleContent = panelView.findViewById<View>(R.id.ll_style_content)
        val llMoveContent = panelView.findViewById<View>(R.id.ll_move_content)
        // The two tabs toggle between the style content and the move content; tapping the tab that
        // is already selected does nothing.
        tvItemStyle.setOnClickListener { view: View ->
            if (view.isSelected) return@setOnClickListener
            view.isSelected = true
            tvItemColor.isSelected = false
            llStyleContent.visibility = View.VISIBLE
            llMoveContent.visibility = View.GONE
        }
        tvItemColor.setOnClickListener { view: View ->
            if (view.isSelected) return@setOnClickListener
            view.isSelected = true
            tvItemStyle.isSelected = false
            llStyleContent.visibility = View.GONE
            llMoveContent.visibility = View.VISIBLE
        }

        styleRecycler = panelView.findViewById(R.id.rv_content)
        styleRecycler.adapter = PreviewCursorSettingAdapter()
        (styleRecycler.adapter as PreviewCursorSettingAdapter).isHorizontal = true
        // Index 0 is the first drawable; the selection listeners treat style 0 as the one that
        // takes no colour.
        val cursorItems = ArrayList<CursorItem>()
        cursorItems.add(CursorItem(R.drawable.menu_cursor0))
        cursorItems.add(CursorItem(R.drawable.menu_cursor1))
        cursorItems.add(CursorItem(R.drawable.menu_cursor2))
        cursorItems.add(CursorItem(R.drawable.menu_cursor3))
        cursorItems.add(CursorItem(R.drawable.menu_cursor4))
        cursorItems.add(CursorItem(R.drawable.menu_cursor5))
        cursorItems.add(CursorItem(R.drawable.menu_cursor6))
        cursorItems.add(CursorItem(R.drawable.menu_cursor7))
        cursorItems.add(CursorItem(R.drawable.menu_cursor8))
        cursorItems.add(CursorItem(R.drawable.menu_cursor9))
        cursorItems.add(CursorItem(R.drawable.menu_cursor10))
        (styleRecycler.adapter as PreviewCursorSettingAdapter).submitList(cursorItems)
        (styleRecycler.adapter as PreviewCursorSettingAdapter).selectedIndex = styleIndex

        verticalRecycler = panelView.findViewById(R.id.rv_content_vertical)
        verticalRecycler.adapter = PreviewCursorSettingAdapter()
        (verticalRecycler.adapter as PreviewCursorSettingAdapter).isHorizontal = false
        (verticalRecycler.adapter as PreviewCursorSettingAdapter).submitList(cursorItems)
        (verticalRecycler.adapter as PreviewCursorSettingAdapter).selectedIndex = styleIndex

        colorRecycler = panelView.findViewById(R.id.rv_content_color)
        val linearLayoutManager = LinearLayoutManager(context)
        // Unlike the style lists, the colour list gets its layout manager here, set to horizontal;
        // its three items use indices 0 to 2.
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        colorRecycler.layoutManager = linearLayoutManager
        colorRecycler.adapter = PreviewCursorColorSettingAdapter()
        val colorItems = ArrayList<CursorItem>()
        colorItems.add(CursorItem(R.drawable.menu_colour_white))
        colorItems.add(CursorItem(R.drawable.menu_colour_red))
        colorItems.add(CursorItem(R.drawable.menu_colour_green))
        (colorRecycler.adapter as PreviewCursorColorSettingAdapter).submitList(colorItems)
        (colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex = colorIndex
        (styleRecycler.adapter as PreviewCursorSettingAdapter).setOnItemSelectedListener { baseAdapter, _, position: Int ->
            val adapter = baseAdapter as PreviewCursorSettingAdapter
            // Reselecting the current item returns early, so nothing is restyled or saved again.
            if (adapter.selectedIndex == position) {
                return@setOnItemSelectedListener
            }
            adapter.selectedIndex = position
            (verticalRecycler.adapter as PreviewCursorSettingAdapter).selectedIndex = position
            // Keeps the rule that style 0 has colour -1 and any other style has a real colour: for
            // example, going from style 0 to style 4 with colour -1 sets the colour to 0.
            if (position == 0) (colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex =
                -1 else if ((colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex == -1) (colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex =
                0
            applyPreview()
        }
        (verticalRecycler.adapter as PreviewCursorSettingAdapter).setOnItemSelectedListener { baseAdapter, _, position: Int ->
            val adapter = baseAdapter as PreviewCursorSettingAdapter
            if (adapter.selectedIndex == position) {
                return@setOnItemSelectedListener
            }
            adapter.selectedIndex = position
            (styleRecycler.adapter as PreviewCursorSettingAdapter).selectedIndex = position
            if (position == 0) (colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex =
                -1 else if ((colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex == -1) (colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex =
                0
            applyPreview()
        }
        (colorRecycler.adapter as PreviewCursorColorSettingAdapter).setOnItemSelectedListener { baseAdapter, _, position: Int ->
            val adapter = baseAdapter as PreviewCursorColorSettingAdapter
            if (adapter.selectedIndex == position) {
                return@setOnItemSelectedListener
            }
            // A colour can't go with style 0, so picking a colour while style 0 is selected first
            // moves both style lists to style 1. This happens before applyPreview reads them.
            if ((styleRecycler.adapter as PreviewCursorSettingAdapter).selectedIndex == 0) {
                (styleRecycler.adapter as PreviewCursorSettingAdapter).selectedIndex = 1
                (verticalRecycler.adapter as PreviewCursorSettingAdapter).selectedIndex = 1
            }
            adapter.selectedIndex = position
            applyPreview()
        }
        // Mirrors the lock state that init copied from the saved setting.
        panelView.findViewById<View>(R.id.iv_position_lock).isSelected = cursorView.locked
        panelView.findViewById<View>(R.id.iv_position_lock).setOnClickListener { view: View ->
            view.isSelected = !view.isSelected
            cursorView.locked = view.isSelected
            // Only the lock changed, so the settings are saved without restyling the cursor.
            saveSettings()
        }
        // Each tap moves the cursor by 10 on one axis; these taps neither call saveSettings nor
        // savePosition.
        panelView.findViewById<View>(R.id.iv_up).setOnClickListener { cursorView.moveToY((cursorView.y - 10).toInt()) }
        panelView.findViewById<View>(R.id.iv_down).setOnClickListener { cursorView.moveToY((cursorView.y + 10).toInt()) }
        panelView.findViewById<View>(R.id.iv_left).setOnClickListener { cursorView.moveToX((cursorView.x - 10).toInt()) }
        panelView.findViewById<View>(R.id.iv_right).setOnClickListener { cursorView.moveToX((cursorView.x + 10).toInt()) }
    }

    /**
     * Colour lives in bits 5–9 and style in bits 10–14; for example, 3137 gives style 3137 shr 10
     * and 31 = 3 and colour (3137 shr 5) and 31 = 2. With style 0 the colour reads as -1 whatever
     * is stored.
     */
    private val colorIndex: Int
        get() = if (styleIndex == 0) -1 else AppSettings.cursorStyle shr 5 and 31
    /**
     * The whole low five bits must equal 1; saveSettings only ever writes 0 or 1 there.
     */
    private val isLockedSetting: Boolean
        get() = AppSettings.cursorStyle and 31 == 1
    private val styleIndex: Int
        get() {
            return AppSettings.cursorStyle shr 10 and 31
        }

    // Packs the style index (from bit 10), the colour index (from bit 5) and the lock flag (bit 0).
    private fun saveSettings() {
        // Example: locked, colour 2, style 3 gives 1 or (2 shl 5 = 64) or (3 shl 10 = 3072) =
        // 3137.
        var settings = 0
        settings = settings or if (cursorView.locked) {
            1
        } else {
            0
        }
        // A colour of -1 is stored as 0; this round-trips because the colorIndex getter turns it
        // back into -1 whenever the stored style is 0.
        settings = settings or (if ((colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex == -1) 0 else (colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex shl 5)
        settings = settings or ((styleRecycler.adapter as PreviewCursorSettingAdapter).selectedIndex shl 10)
        AppSettings.setCursorStyle(settings)
    }

    fun hide() {
        // Returns if the panel is not shown or was never attached to an anchor.
        if (!isShown) return
        anchorLayout?:return
        val animation =
            ObjectAnimator.ofFloat(panelView, "translationY", anchorLayout!!.height.toFloat())
        animation.duration = 250
        animation.start()
        // The panel becomes GONE and isShown becomes false only after the 250 ms slide ends, so
        // the panel stays VISIBLE while it slides.
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                panelView.visibility = View.GONE
                isShown = false
            }
        })
    }

    fun resetCursor() {
        cursorView.savePosition()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateRotation(degree: Int) {
        // Repeated calls with the same degree do nothing, which also skips the colour-list refresh
        // and the rotation reset.
        if (rotation == degree) return
        rotation = degree
        val llContent = panelView.findViewById<View>(R.id.ll_content)
        val nsContent = panelView.findViewById<NestedScrollView>(R.id.ns_content)
        val ivMiddle = panelView.findViewById<ImageView>(R.id.iv_middle)
        val layoutParams = llContent.layoutParams

        val outMetrics = context.resources.displayMetrics
        val width = outMetrics.widthPixels
        val llColorContent = panelView.findViewById<LinearLayout>(R.id.ll_color_content)
        // Kotlin's % keeps the sign, so 90 and 270 give 90 and -90 and -270 give -90 (sideways),
        // while 0, 180 and -180 give 0 (upright).
        val degreeMod = degree % 180
        if (degreeMod == 90 || degreeMod == -90) {
            ivMiddle.setImageResource(R.mipmap.mc_preview_button_cross01)
            // Sideways, the content box takes the screen width as its height and 273 dp as its
            // width, ready to be turned by 90 degrees.
            layoutParams.height = width
            layoutParams.width = DpUtil.dpToPx(context, 273f).toInt()
            // Shifts the box by half the size difference, +d/2 in x and -d/2 in y. For a 1080 px
            // screen and 273 dp of 750 px, d is 330, so the box moves by 165 px. This moves the
            // centre of a 750×1080 box to the centre of a 1080×750 area, where a ±90 degree turn
            // about that centre fills it.
            llContent.translationY = -(width - DpUtil.dpToPx(context, 273f)) / 2f
            llContent.translationX = (width - DpUtil.dpToPx(context, 273f)) / 2f
            llColorContent.orientation = LinearLayout.VERTICAL
            styleRecycler.isNestedScrollingEnabled = false
            styleRecycler.visibility = View.VISIBLE
            verticalRecycler.visibility = View.GONE
            nsContent.isNestedScrollingEnabled = true
        } else {
            // Upright uses the vertical style list and clears the sideways translation; sideways
            // uses the horizontal one.
            styleRecycler.visibility = View.GONE
            verticalRecycler.visibility = View.VISIBLE
            ivMiddle.setImageResource(R.mipmap.mc_preview_button_cross)
            llColorContent.orientation = LinearLayout.HORIZONTAL
            layoutParams.width = width
            layoutParams.height = DpUtil.dpToPx(context, 273f).toInt()
            llContent.translationX = 0f
            llContent.translationY = 0f
        }
        llContent.layoutParams = layoutParams
        if (colorRecycler.adapter != null) colorRecycler.adapter!!.notifyDataSetChanged()
        llContent.rotation = ViewRotator.normalizeAngle(degree).toFloat()
    }

    fun show(anchorView: ViewGroup) {
        // Because hide leaves the panel VISIBLE until its animation ends, show called during a
        // slide-down returns here without sliding back up.
        if (panelView.visibility == View.VISIBLE) return
        // Re-parents only when the anchor changes, removing the panel from the previous anchor
        // first.
        if (panelView.parent != anchorView) {
            val outMetrics = context.resources.displayMetrics
            val width = outMetrics.widthPixels
            anchorLayout?.removeView(panelView)
            // The cast throws a ClassCastException if the anchor is not a RelativeLayout.
            this.anchorLayout = anchorView as RelativeLayout
            val layoutParams =
                RelativeLayout.LayoutParams(width, DpUtil.dpToPx(context, 273f).toInt())
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            anchorView.addView(panelView, layoutParams)
        }
        updateRotation(rotation)
        panelView.visibility = View.VISIBLE
        // Starts one anchor-height below its final place, then slides to 0 over 250 ms.
        panelView.translationY = anchorView.height.toFloat()
        val animation = ObjectAnimator.ofFloat(panelView, "translationY", 0f)
        animation.duration = 250
        animation.start()
        isShown = true
    }

    @SuppressLint("DiscouragedApi")
    fun applyPreview() {
        // The colour may be -1, which happens only together with style 0.
        val styleIndex =
            (styleRecycler.adapter as PreviewCursorSettingAdapter).selectedIndex
        val colorIndex =
            (colorRecycler.adapter as PreviewCursorColorSettingAdapter).selectedIndex
        cursorView.setCursorStyle(styleIndex, colorIndex)
        saveSettings()
    }

    /** Shows the cursor as the settings keep it: style, colour and lock. */
    fun updateViews() {
        cursorView.locked = isLockedSetting
        cursorView.setCursorStyle(styleIndex, colorIndex)
    }

    /** Keeps the cursor's place and takes the panel off the screen that is going. */
    fun destroy() {
        // Stores the cursor's position before the panel is detached. With anchorLayout cleared,
        // hide returns early until show attaches the panel again.
        resetCursor()
        anchorLayout?.removeView(panelView)
        anchorLayout = null
        isShown = false
    }
}
