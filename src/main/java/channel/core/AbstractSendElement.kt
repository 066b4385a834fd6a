package channel.core

import kotlinx.coroutines.internal.n_2
import kotlinx.coroutines.internal.z_2

abstract class AbstractSendElement<E> : n_2(), SendBuffer<E> {
    /**
     * Sends on this element report ChannelSymbols.FAILED as their failure marker.
     */
    override val failedSymbol: z_2
        get() = ChannelSymbols.FAILED

    abstract fun resumeWithClosed(closed: Closed<*>)

    /**
     * Handler for an [element] that could not be delivered, or `null` when none is needed.
     */
    open fun getUndeliveredHandler(element: E): ((Throwable) -> Unit)? = null
}
