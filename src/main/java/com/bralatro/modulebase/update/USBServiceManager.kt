/*
 * Reads each setting from the SETTINGS preferences on every access. The exception is the current
 * service, which is read once into a LiveData the first time it is used and afterwards changes
 * only through saveService. host joins that service with the update kind into a key and returns
 * the value stored under it.
 */
package com.bralatro.modulebase.update

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import util.AppContext
import java.util.Locale

/**
 * The update server settings, kept in the preferences named SETTINGS: the service in use
 * ("service"), each service's host for each kind of update (key "<ServiceStatus>.<ServiceType>",
 * value "http://address:port"), and the server's access and secret keys ("access_key",
 * "secret_key") that sign the requests. The code names no server of its own: a service without a
 * host set has none.
 */
object USBServiceManager {
    const val SETTINGS = "update_server"

    private val settings: SharedPreferences
        get() = AppContext.context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)

    private val currentServiceData by lazy {
        MutableLiveData(ServiceStatus.getServiceStatus(settings.getString("service", null)))
    }

    /** The service the requests go to. */
    val currentService: LiveData<ServiceStatus>
        get() = currentServiceData

    /** More than one service has a host set, so the user may switch between them. */
    val canSwitchService: Boolean
        get() = ServiceStatus.values().count { service ->
            ServiceType.values().any { settings.contains(hostKey(service, it)) }
        } > 1

    val serverAK: String
        get() = settings.getString("access_key", "")!!

    val serverSK: String
        get() = settings.getString("secret_key", "")!!

    /** The current service's host for this kind of update, empty when none is set. */
    fun host(type: ServiceType): String =
        settings.getString(hostKey(currentService.value ?: ServiceStatus.Release, type), "")!!

    fun saveService(service: ServiceStatus) {
        settings.edit().putString("service", service.name).apply()
        // postValue hands the value to the main thread later, so currentService.value, and
        // therefore host, can still give the old service until then.
        currentServiceData.postValue(service)
    }

    /** The phone is set to mainland China. */
    fun isChina(): Boolean = Locale.getDefault().country == "CN"

    /**
     * Example: Release with UVCCloudUpdate gives "Release.UVCCloudUpdate". canSwitchService counts
     * a service once any of its kinds has such a key, so hosts stored for both Release and Test
     * make it true.
     */
    private fun hostKey(service: ServiceStatus, type: ServiceType) = "${service.name}.${type.name}"
}
