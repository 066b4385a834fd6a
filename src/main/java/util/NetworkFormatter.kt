/*
 * Builds log strings: a network's toString with a prefix, and any value as JSON through one shared
 * Gson instance.
 */
package util

import android.net.Network
import com.google.gson.Gson

/**
 * Text forms of network objects and data for the logs.
 */
object NetworkFormatter {
    private val gson = Gson()

    @JvmStatic
    fun format(network: Network): String = "network $network"

    @JvmStatic
    fun toJsonString(value: Any?): String = gson.toJson(value)
}
