package channel.core

import kotlinx.coroutines.internal.n_2
import kotlinx.coroutines.internal.z_2

abstract class SendOperation : n_2() {

    abstract val element: Any?

    abstract fun tryResumeSend(otherOp: n_2.b_2?): z_2?

    abstract fun completeResumeSend()

    /**
     * Does nothing by default; subclasses override it only when cancelling needs cleanup.
     */
    open fun onCancelSend() {}

    abstract fun resumeWithClosed(closed: Closed<*>)
}
