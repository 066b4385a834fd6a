package com.bralatro.base.event

// 区分前后台的事件
class AppStatusEvent(val isForeground:Boolean):BaseEventBus()
