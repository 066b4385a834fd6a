package com.bralatro.base.event

import java.io.Serializable

/**
 *事件总线的基类
 */
open class BaseEventBus : Serializable
