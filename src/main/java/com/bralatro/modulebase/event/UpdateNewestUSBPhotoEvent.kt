package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

/**
 * 更新最新的u盘照片
 */
class UpdateNewestUSBPhotoEvent : BaseEventBus()
