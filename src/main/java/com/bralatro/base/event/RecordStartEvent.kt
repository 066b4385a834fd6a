package com.bralatro.base.event

// 录制开始事件
class RecordStartEvent():BaseEventBus()
