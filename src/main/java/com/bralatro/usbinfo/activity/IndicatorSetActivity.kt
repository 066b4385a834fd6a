/*
 * Screen that lets the user switch a USB device's indicator light on or off and pick one of three
 * colors, sending every change to the device at once. The switch and the color list both change
 * one shared IndicatorData object and then call sendIndicatorState, which encodes the whole object
 * and passes it to sendData. Device replies come back through onInpacketReceived, which shows a
 * success toast for indicator replies. The screen closes itself when the USB-connected flow
 * reports false.
 */
package com.bralatro.usbinfo.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.camera.IndicatorViewModel

import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.usb.usb.IndicatorColor
import com.bralatro.usb.usb.IndicatorData
import com.bralatro.usb.usb.Inpacket
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.USBMessageType
import com.bralatro.usbinfo.R
import com.bralatro.widget.TitleBar

import util.AppLogger
import util.NetworkFormatter
import util.ToastUtils

import com.chad.library.adapter4.BaseQuickAdapter

import com.chad.library.adapter4.viewholder.QuickViewHolder

import event.EventCenter

class IndicatorSetActivity : BaseUsbActivity() {

    private lateinit var mTitleBar: TitleBar
    private lateinit var data: IndicatorData
    private lateinit var indicatorSwitch: ImageView
    private lateinit var viewModel: IndicatorViewModel
    private val colorLabels = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_indicator_set

    override fun initViews() {
        // The view model keeps the same IndicatorData reference that later edits change, so the
        // switch and color choices last when the activity is rebuilt.
        viewModel = ViewModelProvider(this)[IndicatorViewModel::class.java]
        val title = intent.getStringExtra("title")
        // Reuse the data kept in the view model; otherwise take it from the intent and keep it there
        if (viewModel.enabled) {
            data = viewModel.indicatorData
        } else {
            // The caller must put an IndicatorData under "data"; without it this cast fails on
            // first launch.
            data = intent.getSerializableExtra("data") as IndicatorData
            AppLogger.e("传进来的data:${NetworkFormatter.toJsonString(data)}")
            viewModel.indicatorData = data
            viewModel.enabled = true
        }
        mTitleBar = findViewById(R.id.tb_title)
        mTitleBar.setTitleWithLeft(title)
        mTitleBar.setLeftBtnListener { onBackClick(it) }
        //灯效开关
        indicatorSwitch = findViewById<ImageView>(R.id.iv_Indicator)
        // Toggling flips the field first and then sends the whole object, so the current color
        // goes out along with the switch state.
        indicatorSwitch.setSelected(data.indicatorSwitch)
        indicatorSwitch.setOnClickListener {
            data.indicatorSwitch = !data.indicatorSwitch
            findViewById<View>(R.id.iv_Indicator).setSelected(data.indicatorSwitch)
            sendIndicatorState()
        }

        // The order added here sets the index mapping (0 red, 1 green, 2 blue) used by the when
        // below and by applySelection; reordering the labels means updating both.
        colorLabels.add(getString(R.string.mc_set_Indicator_red))
        colorLabels.add(getString(R.string.mc_set_Indicator_green))
        colorLabels.add(getString(R.string.mc_set_Indicator_blue))
        val recyclerView = findViewById<RecyclerView>(R.id.rv_content)
        recyclerView.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        val adapter = ColorListAdapter()
        adapter.submitList(colorLabels)
        recyclerView.setAdapter(adapter)

        // Any other color leaves selectedIndex at -1, so no row shows a check mark.
        when (data.color) {
            IndicatorColor.Red -> adapter.setSelectedIndex(0)
            IndicatorColor.Green -> adapter.setSelectedIndex(1)
            IndicatorColor.Blue -> adapter.setSelectedIndex(2)
            else -> {}
        }
        // Observing with this activity as owner ties the subscription to its lifecycle; only an
        // explicit false closes the screen.
        EventCenter.instance.usbConnectedDataFlow.observe(this) {
            if (it == false) {
                mActivity.finish()
            }
        }
    }

    /**
     * This screen needs no USB setup of its own.
     */
    override fun initUsb() = Unit

    private fun onBackClick(view: View) {
        mActivity.finish()
    }

    /**
     * 发送灯效
     */
    private fun sendIndicatorState() {
        AppLogger.e("要发送的data:${NetworkFormatter.toJsonString(data)}")
        val bytes = SendPacketUtil.setIndicatorState(data)
        sendData(bytes)
    }

    /**
     * Replies of other message types, and failed indicator replies, are dropped without any
     * feedback.
     */
    public override fun onInpacketReceived(mInpacket: Inpacket) {
        // Only handle replies while the screen is in the foreground
        val state = lifecycle.currentState
        if (state != Lifecycle.State.RESUMED) {
            return
        }
        if (mInpacket.msgType == USBMessageType.INDICATOR) {
            if (mInpacket.isSuccess) {
                ToastUtils.cancel()
                ToastUtils.showMakeSure(getString(R.string.mc_mobile_common_bec_operate_success))
            }
        }
    }

    inner class ColorListAdapter : BaseQuickAdapter<String, QuickViewHolder>() {
        /**
         * -1 means no row is selected.
         */
        private var selectedIndex = -1

        @SuppressLint("NotifyDataSetChanged")
        fun setSelectedIndex(position: Int) {
            selectedIndex = position
            notifyDataSetChanged()
        }

        private fun onItemClick(viewHolder: QuickViewHolder, view: View?) {
            applySelection(viewHolder.bindingAdapterPosition)
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun applySelection(newSelectedPosition: Int) {
            // Example: tapping the second row gives index 1, so color becomes Green, originalColor
            // is recomputed from Green, and the full data is sent.
            selectedIndex = newSelectedPosition
            notifyDataSetChanged()
            when (newSelectedPosition) {
                0 -> data.color = IndicatorColor.Red
                1 -> data.color = IndicatorColor.Green
                2 -> data.color = IndicatorColor.Blue
            }
            //获取前台客户所选颜色对应的真实的颜色
            data.originalColor = IndicatorColor.getColorByte(data.color)
            sendIndicatorState()
        }

        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
            return QuickViewHolder(R.layout.item_dialog_bottom_sheet, parent)
        }

        override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: String?) {
            // Only the row whose position matches selectedIndex shows iv_status; a full refresh
            // after each change keeps exactly one check mark.
            if (selectedIndex == position) {
                holder.getView<ImageView>(R.id.iv_status).setVisibility(View.VISIBLE)
            } else {
                holder.getView<ImageView>(R.id.iv_status).setVisibility(View.GONE)
            }
            holder.getView<TextView>(R.id.tv_name).setText(item)
            // The listener is set again on each bind, and the holder's current position is read
            // only at click time, so a recycled holder reports the row it shows now.
            holder.itemView.setOnClickListener {
                onItemClick(
                    holder,
                    it
                )
            }
        }
    }

}
