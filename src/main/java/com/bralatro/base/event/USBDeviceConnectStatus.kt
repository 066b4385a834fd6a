package com.bralatro.base.event

// usb 连接
data class USBDeviceConnectStatus(var mStatus:Boolean): BaseEventBus()
