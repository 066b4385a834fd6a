package channel.core

open class UnlimitedChannel<E>(onUndeliveredElement: ((E) -> Unit)?) : AbstractChannel<E>(onUndeliveredElement) {

    /**
     * The buffer is never full and always empty, and being final, subclasses cannot change that.
     */
    protected final override val isBufferAlwaysFull: Boolean get() = false
    protected final override val isBufferAlwaysEmpty: Boolean get() = true

    protected final override val isFullAlways: Boolean get() = false
    protected final override val isEmptyAlways: Boolean get() = true
}
