/*
 * Transport kinds that NetworkStateCallback reports; OTHER covers any network it does not match.
 */
package com.bralatro.base.utils.network

enum class TransportType {
    TRANSPORT_CELLULAR,
    TRANSPORT_WIFI,
    TRANSPORT_BLUETOOTH,
    TRANSPORT_ETHERNET,
    TRANSPORT_VPN,
    TRANSPORT_WIFI_AWARE,
    TRANSPORT_LOWPAN,
    OTHER,
}
