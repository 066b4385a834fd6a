/*
 * Data event whose single mutable position decides equals and hashCode.
 */
package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

data class UpdateMediaStatusEvent(var currentPosition: Int) : BaseEventBus()
