/*
 * Helpers that check SIM and mobile-data state and ask the system for a network of a given
 * transport, binding the whole process to it once available. requestNetwork keeps only the latest
 * NetworkRequestCallback: each new request unregisters the previous one and clears the process
 * binding first. Results reach the caller's lambda on the main thread through mainHandler. The
 * lambda gets false at once when cellular is unusable, or true when the granted network's link
 * properties arrive.
 */
package com.bralatro.base.utils.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import util.AppLogger
import util.NetworkFormatter

object NetworkUtils {

    /**
     * get global main handler
     * @return Main Handler
     */
    @JvmStatic
    val mainHandler = Handler(Looper.getMainLooper())

    /** The latest request's callback; the next request releases it and the process binding it made. */
    private var requestCallback: NetworkRequestCallback? = null

    fun isSimReady(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = telephonyManager.simState
        // Every state but absent and unknown counts as ready, so for example a PIN-locked SIM
        // returns true.
        return !(simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN)
    }

    /**
     * Mobile network switch open or not
     * @param context Context
     * @return open true；close false
     */
    @SuppressLint("DiscouragedPrivateApi")
    fun isMobileDataEnabled(context: Context): Boolean {
        try {
            val connectivityManager: ConnectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Reads the switch by reflection on ConnectivityManager's declared
            // getMobileDataEnabled method; any exception, such as a missing or blocked method,
            // yields false.
            val getMobileDataEnabled = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
            getMobileDataEnabled.isAccessible = true
            return getMobileDataEnabled.invoke(connectivityManager) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    /**
     * 请求网络
     *
     * @param context
     * @param transportType 网络类型
     * @param callback 回调，当前线程为主线程
     */
    fun requestNetwork(
        context: Context,
        transportType: Int,
        callback: ((Boolean) -> Unit)?
    ) {
        // Cellular requests end early when data is off or no SIM is ready, still posting false on
        // the main thread and leaving the previous request untouched.
        if (transportType == NetworkCapabilities.TRANSPORT_CELLULAR) {
            if (!isMobileDataEnabled(context) || !isSimReady(context)) {
                mainHandler.post { callback?.invoke(false) }
                return
            }
        }

        val callback = NetworkRequestCallback(context, callback)
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Releasing the previous callback and unbinding the process first means at most one
        // request and one binding made here are active.
        requestCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
            connectivityManager.bindProcessToNetwork(null)
        }
        requestCallback = callback
        val requestBuilder = NetworkRequest.Builder()
        // Only cellular requests also demand the internet capability; other transports ask for the
        // transport alone.
        if (transportType == NetworkCapabilities.TRANSPORT_CELLULAR) {
            requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        requestBuilder.addTransportType(transportType)
        connectivityManager.requestNetwork(requestBuilder.build(), callback)
    }

    class NetworkRequestCallback(
        private val context: Context,
        private val callback: ((Boolean) -> Unit)?
    ) : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            try {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // Routes the process's new network traffic over the granted network; a failure
                // thrown as IllegalStateException is only logged.
                manager?.bindProcessToNetwork(network)
                AppLogger.log("TAG","onCapabilitiesChanged: ${NetworkFormatter.format(network)}")
            }catch (e:IllegalStateException){
                AppLogger.log("TAG","ConnectivityManager.NetworkCallback.onAvailable: ")
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            AppLogger.log("TAG","onCapabilitiesChanged: $networkCapabilities")

        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            AppLogger.log("TAG","onLinkPropertiesChanged: $linkProperties")
            // This is the success signal, posted on every link-properties change, so the lambda
            // can run more than once.
            mainHandler.post { callback?.invoke(true) }
        }

        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            super.onBlockedStatusChanged(network, blocked)
            AppLogger.log("TAG","onBlockedStatusChanged")
        }
    }

    /** The phone has a network up and connected. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
