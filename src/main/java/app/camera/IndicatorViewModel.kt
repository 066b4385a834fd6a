package app.camera

import androidx.lifecycle.ViewModel

import com.bralatro.usb.usb.IndicatorData

/**
 * 指示条视图模型：持有指示条相关数据与状态。
 */
class IndicatorViewModel : ViewModel() {
    /** 当前指示条数据 */
    var indicatorData: IndicatorData = IndicatorData()

    /** 指示条是否启用（可见） */
    var enabled: Boolean = false

}
