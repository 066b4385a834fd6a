package com.bralatro.base.event

// 录制结束
class RecordEndEvent():BaseEventBus()
