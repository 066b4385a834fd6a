/*
 * Data event pairing a raw integer type with the clicked path string.
 */
package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

data class MediaItemClickEvent(var type:Int,var clickPath:String) : BaseEventBus()
