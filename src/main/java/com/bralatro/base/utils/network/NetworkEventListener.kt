package com.bralatro.base.utils.network

/**
 * Hears the phone's network changes from NetworkStateCallback while it is the callback's listener;
 * NetworkStateCallback.setListener takes it as nullable.
 */
interface NetworkEventListener {
    fun onNetworkConnectivityChanged(connected: Boolean)

    fun onNetworkTypeChanged(type: TransportType)
}
