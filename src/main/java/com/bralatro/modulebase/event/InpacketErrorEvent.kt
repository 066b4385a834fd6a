package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus
import com.bralatro.usb.usb.Inpacket

/**
 * 指令反馈错误
 */
data class InpacketErrorEvent(var inpacket: Inpacket) : BaseEventBus()
