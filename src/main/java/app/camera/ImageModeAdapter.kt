/*
 * RecyclerView adapter that lists ImageMode items and marks the one equal to mode as selected.
 * Each icon comes from ImageMode.iconRes using the current PreviewMode. All rows share one
 * rotation angle in degrees. onViewAttachedToWindow applies it to rows entering the screen, while
 * the two updateVisible methods push a new angle to visible bound rows, one animated through
 * ViewRotator and one set at once. setMode and setColor rebind every row, but setRotation only
 * stores the angle.
 */
package app.camera

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.capture.ImageMode
import app.capture.PreviewMode
import app.capture.ViewRotator

import com.bralatro.usbinfo.R

import util.ColorResolver

import com.chad.library.adapter4.BaseQuickAdapter

import com.chad.library.adapter4.viewholder.QuickViewHolder

/**
 * Lists image modes; the item equal to mode is selected and icons follow color.
 */
class ImageModeAdapter : BaseQuickAdapter<ImageMode, QuickViewHolder>() {
    private var mode: ImageMode = ImageMode.Common
    private var color: PreviewMode = PreviewMode.BAI_RE
    /**
     * Angle in degrees. setRotation stores it as given, and the update methods store the result of
     * ViewRotator.normalizeAngle.
     */
    private var rotation = 0

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_imgmode, parent)
    }

    fun setMode(mode: ImageMode) {
        this.mode = mode
        notifyDataSetChanged()
    }

    fun setRotation(rotation: Int) {
        this.rotation = rotation
    }

    fun updateVisibleItemsStyle(rotation: Int) {
        val normalized = ViewRotator.normalizeAngle(rotation)
        // An unchanged angle returns before any row is touched, so repeated orientation events do
        // not restart the animation.
        if (this.rotation == normalized) return

        this.rotation = normalized

        val layoutManager = recyclerView.layoutManager
        // Only a LinearLayoutManager is asked for visible positions. With any other manager the
        // new angle is kept but reaches rows only as they are attached.
        if (layoutManager is LinearLayoutManager) {
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()

            // Visible positions without a bound holder give null and are skipped; those rows get
            // the angle from onViewAttachedToWindow.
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
        if (this.rotation == normalized) return
        this.rotation = normalized

        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            for (i in first..last) {
                // 已绑定的 ViewHolder
                recyclerView.findViewHolderForAdapterPosition(i)?.let {
                    it.itemView.rotation = this.rotation.toFloat()
                }
            }
        }
    }

    fun setColor(color: PreviewMode) {
        this.color = color
        notifyDataSetChanged()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Applying the stored angle on attach keeps rows that are scrolled into view or recycled
        // in line with rows turned by the update methods.
        holder.itemView.rotation = rotation.toFloat()
        super.onViewAttachedToWindow(holder)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: ImageMode?) {
        item?.let {
            holder.getView<TextView>(R.id.tv_content).text = ColorResolver.getString(it.labelRes)
            holder.getView<TextView>(R.id.tv_content).isSelected = mode == it
            // The icon depends on both the item and the current color, which is why setColor
            // rebinds every row.
            holder.getView<ImageView>(R.id.iv_photo)
                .setImageResource(ImageMode.iconRes(it, color))
            holder.getView<ImageView>(R.id.iv_photo).isSelected = mode == it
        }
    }
}
