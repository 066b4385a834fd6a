/*
 * Turns connectivity-manager callbacks into two kinds of listener events: connected or
 * disconnected, and a change of transport on a validated network. It caches the last connected
 * flag and the last transport, so the listener hears only changes, not repeats. Both caches
 * outlive listener swaps, so a newly set listener is told only of later changes.
 */
package com.bralatro.base.utils.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class NetworkStateCallback : ConnectivityManager.NetworkCallback() {

    /**
     * Starts false, so the first onAvailable is reported but an onLost before any onAvailable is
     * not.
     */
    private var connected: Boolean = false
    private var transport: TransportType = TransportType.OTHER

    private var listener: NetworkEventListener? = null

    /** The one listener told of changes; null stops telling. */
    fun setListener(listener: NetworkEventListener?) {
        this.listener = listener
    }

    private fun setConnected(connected: Boolean) {
        if (this.connected != connected) {
            this.connected = connected
            listener?.onNetworkConnectivityChanged(connected)
        }
    }

    /**
     * Checks transports in a fixed order and the first match wins; for example, a network
     * reporting both VPN and Wi-Fi resolves to TRANSPORT_WIFI.
     */
    private fun resolveTransport(capabilities: NetworkCapabilities): TransportType {
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> TransportType.TRANSPORT_CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> TransportType.TRANSPORT_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> TransportType.TRANSPORT_BLUETOOTH
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> TransportType.TRANSPORT_ETHERNET
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> TransportType.TRANSPORT_VPN
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> TransportType.TRANSPORT_WIFI_AWARE
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> TransportType.TRANSPORT_LOWPAN
            else -> TransportType.OTHER
        }
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        setConnected(true)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        setConnected(false)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // Only validated networks update the transport; capability changes on unvalidated networks
        // leave the cached type as it was.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            val type = resolveTransport(networkCapabilities)
            if (type != transport) listener?.onNetworkTypeChanged(type)
            transport = type
        }
    }

}
