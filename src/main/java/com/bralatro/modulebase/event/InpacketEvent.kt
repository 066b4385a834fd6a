package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus
import com.bralatro.usb.usb.Inpacket

/**
 * 指令反馈包
 */
data class InpacketEvent(var inpacket: Inpacket) : BaseEventBus()
