/*
 * Data event that carries a position plus a boolean status, both mutable.
 */
package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

data class AllMediaSelectStatusEvent(var currentPosition: Int, var status: Boolean) : BaseEventBus()
