/*
 * Event holding a SurfaceTexture; as a plain class it compares by identity.
 */
package com.bralatro.modulebase.event

import android.graphics.SurfaceTexture
import com.bralatro.base.event.BaseEventBus

class InfraredVideoEvent(val view: SurfaceTexture) : BaseEventBus()
