package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

/**
 * 发送指令
 */
data class SendDataEvent(var byte:ByteArray) : BaseEventBus()
