/*
 * Thin pass-throughs to the default EventBus; registering the same subscriber twice makes EventBus
 * throw.
 */
package utils

import org.greenrobot.eventbus.EventBus

/** Puts a subscriber on the app's default EventBus and takes it off again. */
object EventBusUtil {
    fun register(subscriber: Any) = EventBus.getDefault().register(subscriber)

    fun unregister(subscriber: Any) = EventBus.getDefault().unregister(subscriber)
}
