package channel.core

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.n_2
import kotlinx.coroutines.internal.z_2
import y6.k0_2
import y6.k_2
import y6.m_2

open class SuspendSend<E>(
    override val element: E,
    @JvmField val continuation: k_2<Unit>
) : SendOperation() {
    override fun resumeWithClosed(closed: Closed<*>) = continuation.resumeWithException(closed.sendException)
    override fun tryResumeSend(otherOp: n_2.b_2?): z_2? {
        // When continuation.a returns null, the send reports failure by returning null.
        continuation.a(Unit, otherOp?.desc) ?: return null
        // The select's preparation is finished only once the resume has succeeded.
        otherOp?.finishPrepare()
        return m_2.a
    }

    override fun toString(): String = "${k0_2.a(this)}@${k0_2.b(this)}($element)"
    /**
     * Completes with the same m_2.a token that a successful tryResumeSend returned.
     */
    override fun completeResumeSend() = continuation.o(m_2.a)
}
