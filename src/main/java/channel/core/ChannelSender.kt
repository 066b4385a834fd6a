package channel.core

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine scope that can send elements to a channel.
 *
 * @param E the type of elements that can be sent.
 */
public interface ChannelSender<E> : CoroutineScope, SendChannel<E>
