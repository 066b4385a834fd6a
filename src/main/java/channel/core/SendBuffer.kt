/*
 * Contract for a pending sender that can be resumed with an element, directly or tentatively.
 */
package channel.core

import kotlinx.coroutines.internal.LockFreeLinkedListNode.PrepareOp
import kotlinx.coroutines.internal.Symbol

public interface SendBuffer<in E> {
    val failedSymbol: Any
    fun resumeSend(element: E)
    fun tryResumeSend(element: E, otherOp: PrepareOp?): Symbol?
}
