/*
 * Applies a speed picked in the popup menu: it updates the player's speedIndex, plays at 2 to the
 * power of that index and relabels the button. The popup is dismissed on every path.
 */
package com.bralatro.filemanage

import android.annotation.SuppressLint
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.bralatro.widget.SingleSelectionLinearLayout

import kotlin.math.pow

internal class SpeedSelectListener(
    private val video: FileManageVideo,
    private val speedPopupWindow: PopupWindow,
    private val speedButton: View
) : SingleSelectionLinearLayout.OnCheckedChangeListener {
    @SuppressLint("SetTextI18n")
    override fun onCheckedChanged(view: SingleSelectionLinearLayout, checkedView: View, selectedIndex: Int) {
        // A cleared selection (-1), or the index already in use, changes nothing.
        if (selectedIndex == -1 || selectedIndex == this.video.speedIndex) {
            this.speedPopupWindow.dismiss()
            return
        }
        this.video.speedIndex = selectedIndex
        // For example, index 2 gives 4.0, shown as 4X.
        val speed = 2.0.pow(this.video.speedIndex.toDouble())
        (this.speedButton as TextView).text = speed.toInt().toString() + "X"
        this.video.setSpeedPlaying(speed.toFloat(), false)
        this.speedPopupWindow.dismiss()
    }
}
