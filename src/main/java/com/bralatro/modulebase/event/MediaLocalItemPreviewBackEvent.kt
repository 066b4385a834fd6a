/*
 * Data event pairing a non-null MediaDeviceType with a position index.
 */
package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

data class MediaLocalItemPreviewBackEvent(var type:MediaDeviceType,var position:Int) : BaseEventBus()
