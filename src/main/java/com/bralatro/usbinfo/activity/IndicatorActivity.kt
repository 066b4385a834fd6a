/*
 * Shows and edits two indicator colour settings and a long-light switch, talking to the device
 * through sendData and onInpacketReceived. Once USB is ready it requests the indicator state. A
 * type 1 reply fills both colours and the switch, a type 2 reply updates whichever colour it
 * carries, and a type 3 reply confirms the switch with a toast. Tapping a colour row opens
 * IndicatorSetActivity with that row's data, and tapping the switch flips it locally and sends the
 * new value.
 */
package com.bralatro.usbinfo.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.usb.usb.IndicatorData
import com.bralatro.usb.usb.Inpacket
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.USBMessageType
import com.bralatro.usb.usb.packet.common.GetIndicatorInpacket
import com.bralatro.usbinfo.R
import com.bralatro.widget.TitleBar
import util.ToastUtils
import event.EventCenter

class IndicatorActivity : BaseUsbActivity() {

	companion object {
		private const val SET_REQUEST_CODE = 1
	}

	/**
	 * These stay null until the first INDICATOR reply arrives, so the row click handlers do
	 * nothing before then.
	 */
	private var powerIndicator: IndicatorData? = null
	private var normalIndicator: IndicatorData? = null
	private lateinit var indicatorSwitch: ImageView
	private lateinit var mTitleBar: TitleBar

	override fun getLayoutId(): Int = R.layout.activity_set_indicator


	override fun initViews() {
		mTitleBar = findViewById(R.id.tb_title)

		mTitleBar.setTitleWithLeft(R.string.mc_set_Indicator)

		mTitleBar.setLeftBtnListener {
			mActivity.finish()
		}

		findViewById<View>(R.id.ll_poweron).setOnClickListener {
			if (powerIndicator != null) {
				openIndicatorSet(getString(R.string.mc_set_Indicator_poweron), powerIndicator!!)
			}
		}

		findViewById<View>(R.id.ll_normal).setOnClickListener {
			if (normalIndicator != null) {
				openIndicatorSet(getString(R.string.mc_set_Indicator_normal), normalIndicator!!)
			}
		}

		indicatorSwitch = findViewById(R.id.iv_Indicator)
		indicatorSwitch.setOnClickListener {
			// The switch flips before any reply, and a type 3 reply then sets it to the value the
			// reply carries.
			indicatorSwitch.isSelected = !indicatorSwitch.isSelected
			sendData(SendPacketUtil.setIndicatorLongLight(indicatorSwitch.isSelected))
		}

		// A false value from EventCenter closes the screen, and any other value is ignored.
		EventCenter.observe().observe(this) {
			if (it == false) {
				mActivity.finish()
			}
		}

	}

	override fun initUsb() {
		sendData(SendPacketUtil.getIndicatorState())
	}

	override fun onInpacketReceived(mInpacket: Inpacket) {
		when (mInpacket.msgType) {
			USBMessageType.INDICATOR -> {
				val msg = GetIndicatorInpacket(mInpacket.content)
				when (msg.type) {
					1 -> {
						powerIndicator = msg.power
						normalIndicator = msg.normal

						findViewById<TextView>(R.id.tv_poweron_color).text = getString(powerIndicator!!.color.colorName)
						findViewById<TextView>(R.id.tv_normal_color).text = getString(normalIndicator!!.color.colorName)
						findViewById<View>(R.id.iv_Indicator).isSelected = msg.longLight
					}
					2 -> {
						// A type 2 reply may carry only one of the two indicators, so each one is
						// applied only when it is non-null.
						if (msg.power != null) {
							powerIndicator = msg.power
							findViewById<TextView>(R.id.tv_poweron_color).text = getString(powerIndicator!!.color.colorName)
						}
						if (msg.normal != null) {
							normalIndicator = msg.normal
							findViewById<TextView>(R.id.tv_normal_color).text = getString(normalIndicator!!.color.colorName)
						}
					}
					3 -> {
						indicatorSwitch.isSelected = msg.longLight
						ToastUtils.cancel()
						ToastUtils.show(getString(R.string.mc_mobile_common_bec_operate_success))
					}
				}
			}
			else -> {
			}
		}

	}

	fun openIndicatorSet(title: String, data: IndicatorData) {
		val intent = Intent(mActivity, IndicatorSetActivity::class.java)
		// The row label goes under the key title and its current data under the key data.
		intent.putExtra("title", title)
		intent.putExtra("data", data)
		startActivityForResult(intent, SET_REQUEST_CODE)
	}

}
