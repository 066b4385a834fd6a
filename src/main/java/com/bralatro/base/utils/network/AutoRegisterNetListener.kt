/*
 * Ties NetworkMonitor to a lifecycle. The listener is registered on each resume, and the shared
 * monitor is unregistered on pause and again on destroy. The monitor's registered flag makes the
 * second unregister harmless.
 */
package com.bralatro.base.utils.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AutoRegisterNetListener(private val listener: NetworkEventListener) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() {
        NetworkMonitor.register(listener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unregister() {
        NetworkMonitor.unregister()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clean() {
        NetworkMonitor.unregister()
    }

}
