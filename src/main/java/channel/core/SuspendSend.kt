package channel.core

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.RESUME_TOKEN
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlinx.coroutines.internal.LockFreeLinkedListNode.PrepareOp
import kotlinx.coroutines.internal.Symbol

open class SuspendSend<E>(
    override val element: E,
    @JvmField val continuation: CancellableContinuation<Unit>
) : SendOperation() {
    override fun resumeWithClosed(closed: Closed<*>) = continuation.resumeWithException(closed.sendException)
    override fun tryResumeSend(otherOp: PrepareOp?): Symbol? {
        // When continuation.tryResume returns null, the send reports failure by returning null.
        continuation.tryResume(Unit, otherOp?.desc) ?: return null
        // The select's preparation is finished only once the resume has succeeded.
        otherOp?.finishPrepare()
        return RESUME_TOKEN
    }

    override fun toString(): String = "$classSimpleName@$hexAddress($element)"
    /**
     * Completes with the same RESUME_TOKEN that a successful tryResumeSend returned.
     */
    override fun completeResumeSend() = continuation.completeResume(RESUME_TOKEN)
}
