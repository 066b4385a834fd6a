/*
 * Lock-free list node for one pending send: subclasses try a resume, then complete it, or fail it
 * with resumeWithClosed.
 */
package channel.core

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.LockFreeLinkedListNode.PrepareOp
import kotlinx.coroutines.internal.Symbol

abstract class SendOperation : LockFreeLinkedListNode() {

    abstract val element: Any?

    abstract fun tryResumeSend(otherOp: PrepareOp?): Symbol?

    abstract fun completeResumeSend()

    open fun onCancelSend() {}

    abstract fun resumeWithClosed(closed: Closed<*>)
}
