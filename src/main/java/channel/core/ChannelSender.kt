package channel.core

import y6.g0_2

/**
 * Coroutine scope that can send elements to a channel.
 *
 * @param E the type of elements that can be sent.
 */
public interface ChannelSender<E> : g0_2, SendChannel<E>
