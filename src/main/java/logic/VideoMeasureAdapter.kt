/*
 * Lists string resource ids as rows and ticks the one at selectedPosition. setSelectedPosition is
 * the only way to move the tick.
 */
package logic

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralatro.usbinfo.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

/**
 * The video measure targets, one row each (a string resource); the selected row shows a tick.
 */
class VideoMeasureAdapter : BaseQuickAdapter<Int, QuickViewHolder>() {
    /**
     * -1 matches no row, so nothing is ticked until a position is set.
     */
    private var selectedPosition = -1

    /** Moves the tick; every row is rebound so the old one loses it. */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dialog_bottom_sheet, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Int?) {
        // The item is a string resource id, so setText(Int) looks up its text; a null item throws.
        holder.getView<TextView>(R.id.tv_name).setText(item!!)
        holder.getView<View>(R.id.iv_status).visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
    }
}
