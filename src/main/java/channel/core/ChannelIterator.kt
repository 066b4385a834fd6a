package channel.core

import java.util.concurrent.CancellationException

/**
 * Receiving side of a channel.
 */
public interface ChannelIterator<out E> {
    /**
     * Suspends the caller until a result can be received.
     */
    public suspend fun receiveResult(): ChannelResult<E>

    /**
     * Cancels receiving with the given [cause].
     */
    public fun cancelIterator(cause: CancellationException)
}
