/*
 * Binds CursorItem pictures into item_cursor views and gives the item at selectedIndex the
 * selected view state.
 */
package cursor.preview

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.bralatro.usbinfo.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

/**
 * The cursor styles as pictures, the one at [selectedIndex] marked selected (-1: none). A tap is
 * handed to the listener, which decides whether it changes the selection. [isHorizontal] says the
 * list runs in a row; otherwise its items fill a grid's cells.
 */
open class PreviewCursorSettingAdapter : BaseQuickAdapter<CursorItem, QuickViewHolder>() {
    /**
     * Read only when a holder is created, so it must be set before the list first lays out; later
     * changes reach only new holders.
     */
    var isHorizontal = true

    var selectedIndex = 0
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            // Every assignment redraws the whole list, even when the index is unchanged.
            notifyDataSetChanged()
        }

    fun setOnItemSelectedListener(listener: OnItemClickListener<CursorItem>) {
        setOnItemClickListener(listener)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        val holder = QuickViewHolder(R.layout.item_cursor, parent)
        // In a grid the item stretches to its cell's width; in a row it keeps item_cursor's own
        // width.
        if (!isHorizontal) holder.itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return holder
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: CursorItem?) {
        val view = holder.getView<ImageView>(R.id.iv_cursor)
        item?.let { view.setImageResource(it.iconRes) }
        view.isSelected = position == selectedIndex
    }
}
