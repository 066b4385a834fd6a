package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

/**
 * 退出播放可见光
 */
class ExitVisibleVideoEvent : BaseEventBus()
