package channel.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

/**
 * Passing the exception to close lets receivers see it; only when the channel was already closed
 * and nothing handled it does handleCoroutineException get it.
 */
private class ActorCoroutine<E>(
    context: CoroutineContext,
    channel: Channel<E>
) : ChannelCoroutine<E>(context, channel, true, true), ChannelSender<E> {

    override val isActive: Boolean
        get() = super.isActive

    override fun handleException(exception: Throwable, handled: Boolean) {
        if (!channel.close(exception) && !handled) {
            handleCoroutineException(context, exception)
        }
    }

    override fun onCompleted(value: Unit) {
        channel.close()
    }
}
