/*
 * Data event that carries only a position; equals and copy use it.
 */
package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

data class AllMediaStatusEvent(var currentPosition: Int) : BaseEventBus()
