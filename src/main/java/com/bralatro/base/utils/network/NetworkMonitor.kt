/*
 * Keeps one shared NetworkStateCallback registered with the system connectivity manager and routes
 * its events to a single listener at a time. register installs the listener and registers the
 * callback. unregister clears the listener at once but releases the callback only while
 * registered, so repeated calls do nothing more.
 */
package com.bralatro.base.utils.network

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import androidx.annotation.RequiresPermission
import util.AppContext

object NetworkMonitor {

    private val callback: NetworkStateCallback = NetworkStateCallback()

    /** Whether callback is registered with the connectivity manager, so unregister releases it once. */
    private var registered = false

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun register(listener: NetworkEventListener) {
        val request: NetworkRequest = NetworkRequest.Builder().build()
        val manager =
            AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Needs ACCESS_NETWORK_STATE and uses the app-wide context from AppContext.
        callback.setListener(listener)
        manager.registerNetworkCallback(request, callback)
        registered = true
    }

    fun unregister() {
        // The listener is cleared even when not registered, so no stale listener is called.
        callback.setListener(null)
        if (registered) {
            (AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(callback)
            registered = false
        }
    }

}
