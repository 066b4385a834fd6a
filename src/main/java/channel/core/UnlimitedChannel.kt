package channel.core

open class UnlimitedChannel<E>(onUndeliveredElement: ((E) -> Unit)?) : AbstractChannel<E>(onUndeliveredElement) {

    /**
     * All four flags are always true, and being final, subclasses cannot change them.
     */
    protected final override val isBufferAlwaysFull: Boolean get() = true
    protected final override val isBufferAlwaysEmpty: Boolean get() = true

    protected final override val isFullAlways: Boolean get() = true
    protected final override val isEmptyAlways: Boolean get() = true
}
