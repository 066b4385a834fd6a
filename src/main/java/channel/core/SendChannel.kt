package channel.core

/**
 * Sending end of a channel.
 */
public interface SendChannel<in E> {

    /**
     * The handler's parameter is a non-null Throwable, so a null cause can never be passed to it.
     */
    public fun invokeOnClose(handler:(Throwable)->Unit)

    /**
     * Closes this channel with an optional [cause].
     *
     * @return `false` if this invocation did not close the channel.
     */
    public fun close(cause: Throwable? = null): Boolean

    /**
     * Sends the specified [element] to this channel, suspending the caller.
     */
    public suspend fun send(element: E)


    public val isClosedForSend: Boolean

    /**
     * Adds [element] to this channel without suspending and returns the outcome.
     */
    public fun offer(element: E): Any?
}
