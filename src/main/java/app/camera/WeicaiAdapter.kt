/*
 * RecyclerView adapter that lists PreviewMode items, each with its own label and icon. The item
 * equal to selectedType is marked selected on both views. All rows share one rotation angle in
 * degrees. onViewAttachedToWindow applies it to rows entering the screen, updateVisibleItemsStyle
 * animates visible bound rows to a new angle through ViewRotator, and updateVisibleItemsRotation
 * sets it at once. setSelectedType rebinds every row, while setRotation only stores the angle.
 */
package app.camera

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.capture.PreviewMode
import app.capture.ViewRotator

import com.bralatro.usbinfo.R

import util.ColorResolver

import com.chad.library.adapter4.BaseQuickAdapter

import com.chad.library.adapter4.viewholder.QuickViewHolder

class WeicaiAdapter : BaseQuickAdapter<PreviewMode, QuickViewHolder>() {

    /**
     * Null until setSelectedType is called, so no row shows as selected at first.
     */
    private var selectedType: PreviewMode? = null
    private var rotation = 0

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_weicai, parent)
    }

    /**
     * Stores the angle without normalizing it or touching bound rows; rows get it only as they are
     * attached.
     */
    fun setRotation(rotation: Int) {
        this.rotation = rotation
    }

    fun updateVisibleItemsStyle(rotation: Int) {
        val normalized = ViewRotator.normalizeAngle(rotation)
        if (this.rotation == normalized) return

        this.rotation = normalized

        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()

            for (i in first..last) {
                // 已绑定的 ViewHolder
                recyclerView.findViewHolderForAdapterPosition(i)?.let {
                    ViewRotator.animateRotation(it.itemView, this.rotation)
                }
            }
        }
    }

    fun updateVisibleItemsRotation(rotation: Int) {
        val normalized = ViewRotator.normalizeAngle(rotation)
        // Returns early on an unchanged angle. Otherwise the angle is stored before the loop, so
        // rows attached later also use it.
        if (this.rotation == normalized) return
        this.rotation = normalized

        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            // Only rows with a bound holder are turned; the others get the angle in
            // onViewAttachedToWindow.
            for (i in first..last) {
                // 已绑定的 ViewHolder
                recyclerView.findViewHolderForAdapterPosition(i)?.let {
                    it.itemView.rotation = this.rotation.toFloat()
                }
            }
        }
    }

    fun setSelectedType(type: PreviewMode) {
        this.selectedType = type
        notifyDataSetChanged()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        holder.itemView.rotation = rotation.toFloat()
        super.onViewAttachedToWindow(holder)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: PreviewMode?) {
        item?.let {
            holder.getView<TextView>(R.id.tv_content)
                .text = ColorResolver.getString(it.labelRes)
            holder.getView<TextView>(R.id.tv_content).isSelected =
                selectedType == it
            // The icon comes only from the item, so unlike ImageModeAdapter no other state changes
            // which picture is shown.
            holder.getView<ImageView>(R.id.iv_photo)
                .setImageResource(it.iconRes)
            holder.getView<ImageView>(R.id.iv_photo).isSelected =
                selectedType == it
        }
    }

}
