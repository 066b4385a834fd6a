/*
 * Lets the user switch a USB device's indicator on or off and choose red, green or blue for it,
 * sending the new state to the device after every change. The state is one IndicatorData held by
 * IndicatorViewModel, seeded once from the launching intent's extras so it survives activity
 * recreation. The switch image and ColorAdapter both edit that same object and call refreshState,
 * which encodes it with SendPacketUtil and sends it. A successful reply sets the activity result
 * to the current values, and a lost connection closes the screen.
 */
package com.bralatro.usbinfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.usbinfo.R
import com.bralatro.widget.TitleBar
import com.chad.library.adapter4.BaseQuickAdapter
import app.camera.IndicatorViewModel
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.bralatro.usb.usb.IndicatorColor
import com.bralatro.usb.usb.IndicatorData
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.Inpacket
import event.EventCenter
import util.ToastUtils

class USBIndicatoSetActivity : BaseUsbActivity() {
    /**
     * Holds the IndicatorData across recreation. Its enabled flag records whether that data was
     * already built.
     */
    private lateinit var viewModel: IndicatorViewModel
    private lateinit var data: IndicatorData
    private lateinit var titleBar: TitleBar
    private lateinit var indicatorView: ImageView
    /**
     * Row labels. Index 0, 1 and 2 mean Red, Green and Blue, both for the initial selection below
     * and in selectItem.
     */
    private val colorNames = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_indicator_set
    }

    override fun initViews() {
        viewModel = ViewModelProvider(this)[IndicatorViewModel::class.java]
        val title = intent.getStringExtra("title")

        // reuse the data already held by the view model, otherwise build it from the intent
        if (viewModel.enabled) {
            data = viewModel.indicatorData
        } else {
            data = IndicatorData()
            viewModel.indicatorData = data
            data.state = intent.getIntExtra("state", 0)
            data.indicatorSwitch = intent.getBooleanExtra("switch", false)
            // Missing extras give state 0, switch off and color byte 0. The raw byte is kept as
            // originalColor and also converted to an IndicatorColor for the list selection.
            data.originalColor = intent.getByteExtra("color", 0)
            data.color = IndicatorColor.fromValue(data.originalColor)
            // Set last, so a recreated activity takes the branch above and keeps the user's edits
            // instead of rereading the intent.
            viewModel.enabled = true
        }

        titleBar = findViewById(R.id.tb_title)
        titleBar.setTitleWithLeft(title)
        titleBar.setLeftBtnListener { v: View? -> mActivity.finish() }

        indicatorView = findViewById(R.id.iv_Indicator)
        indicatorView.isSelected = data.indicatorSwitch
        indicatorView.setOnClickListener { v: View? ->
            data.indicatorSwitch = !data.indicatorSwitch
            val iv = findViewById<ImageView>(R.id.iv_Indicator)
            iv.isSelected = data.indicatorSwitch
            // Each toggle is sent at once; there is no separate save step.
            refreshState()
        }

        colorNames.add(getString(R.string.usb_set_Indicator_red))
        colorNames.add(getString(R.string.usb_set_Indicator_green))
        colorNames.add(getString(R.string.usb_set_Indicator_blue))

        val recyclerView = findViewById<RecyclerView>(R.id.rv_content)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = ColorAdapter()
        adapter.submitList(colorNames)
        recyclerView.adapter = adapter

        // Any other color leaves selectedIndex at -1, so no row shows a check mark.
        when (data.color) {
            IndicatorColor.Red -> adapter.setSelectedIndex(0)
            IndicatorColor.Green -> adapter.setSelectedIndex(1)
            IndicatorColor.Blue -> adapter.setSelectedIndex(2)
            else -> {}
        }

        EventCenter.connectState()
            .observe(this) { stateValue: Boolean? ->
                if (stateValue != null && !stateValue) {
                    mActivity.finish()
                }
            }
    }

    override fun initUsb() {

    }

    override fun onInpacketReceived(mInpacket: Inpacket) {
        // Replies that arrive while the screen is paused or stopped are dropped, so they neither
        // toast nor set the result.
        if (lifecycle.currentState != Lifecycle.State.RESUMED) {
            return
        }

        // reply to the indicator setting command
        if (mInpacket.getCommand() == 0x89.toByte()) {
            if (mInpacket.isSuccess()) {
                ToastUtils.cancel()
                ToastUtils.showMessage(getString(R.string.mobile_common_bec_operate_success))

                val intent = Intent()
                // The result carries the raw originalColor byte, which selectItem keeps in step
                // with the chosen color.
                intent.putExtra("color", data.originalColor)
                intent.putExtra("state", data.state)
                intent.putExtra("switch", data.indicatorSwitch)
                // Only a successful reply sets the result, and each later success overwrites it.
                // The caller gets the last one set when the screen finishes.
                setResult(RESULT_OK, intent)
            }
        }
    }

    private fun refreshState() {
        val bytes: ByteArray = SendPacketUtil.setIndicatorState(data)
        sendData(bytes)
    }

    inner class ColorAdapter : BaseQuickAdapter<String, QuickViewHolder>() {
        /**
         * -1 means no row is marked. It is changed by setSelectedIndex for the initial color or by
         * a tap.
         */
        private var selectedIndex = -1

        override fun onCreateViewHolder(
            context: Context,
            parent: ViewGroup,
            viewType: Int
        ): QuickViewHolder {
            return QuickViewHolder(R.layout.item_dialog_bottom_sheet, parent)
        }

        override fun onBindViewHolder(
            holder: QuickViewHolder,
            position: Int,
            data: String?
        ) {
            if (selectedIndex == position) {
                holder.getView<View>(R.id.iv_status).visibility = View.VISIBLE
            } else {
                holder.getView<View>(R.id.iv_status).visibility = View.GONE
            }
            holder.getView<TextView>(R.id.tv_name).text = data
            holder.itemView.setOnClickListener { v: View? ->
                selectItem(
                    holder.bindingAdapterPosition
                )
            }
        }

        /**
         * Here data is the activity's IndicatorData, not the String parameter of onBindViewHolder.
         * For example, tapping row 1 sets Green, recomputes originalColor from it and sends the
         * state.
         */
        private fun selectItem(index: Int) {
            selectedIndex = index
            // Rebinds every row so the previously marked row hides its check mark.
            notifyDataSetChanged()

            when (index) {
                0 -> data.color = IndicatorColor.Red
                1 -> data.color = IndicatorColor.Green
                2 -> data.color = IndicatorColor.Blue
            }

            data.originalColor = IndicatorColor.getColorByte(data.color)
            refreshState()
        }

        fun setSelectedIndex(index: Int) {
            selectedIndex = index
            notifyDataSetChanged()
        }
    }
}
