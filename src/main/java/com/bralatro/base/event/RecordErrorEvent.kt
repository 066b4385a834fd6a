package com.bralatro.base.event

// 录制失败信息
data class RecordErrorEvent(var error:String?):BaseEventBus()
