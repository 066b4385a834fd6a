package channel.core

import kotlinx.coroutines.internal.n_2
import kotlinx.coroutines.internal.z_2

/**
 * E is contravariant, so a buffer for a supertype also accepts subtype elements.
 */
public interface SendBuffer<in E> {
    val failedSymbol: Any
    fun resumeSend(element: E)
    fun tryResumeSend(element: E, otherOp: n_2.b_2?): z_2?
}
