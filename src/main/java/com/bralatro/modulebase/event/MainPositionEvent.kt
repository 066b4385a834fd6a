/*
 * Event-bus message carrying one mutable integer position.
 */
package com.bralatro.modulebase.event

import com.bralatro.base.event.BaseEventBus

data class MainPositionEvent(
    var position: Int
) : BaseEventBus()
