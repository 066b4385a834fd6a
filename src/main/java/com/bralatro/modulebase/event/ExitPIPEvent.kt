package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

/**
 * 退出画中画
 */
class ExitPIPEvent : BaseEventBus()
