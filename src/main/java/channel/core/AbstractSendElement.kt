package channel.core

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol

abstract class AbstractSendElement<E> : LockFreeLinkedListNode(), SendBuffer<E> {
    /**
     * Sends on this element report ChannelSymbols.FAILED as their failure marker.
     */
    override val failedSymbol: Symbol
        get() = ChannelSymbols.FAILED

    abstract fun resumeWithClosed(closed: Closed<*>)

    /**
     * Handler for an [element] that could not be delivered, or `null` when none is needed.
     */
    open fun getUndeliveredHandler(element: E): ((Throwable) -> Unit)? = null
}
