package com.bralatro.base.event

/**
 * 设备断开连接
 */
class DeviceDisConnectEvent(): BaseEventBus()
