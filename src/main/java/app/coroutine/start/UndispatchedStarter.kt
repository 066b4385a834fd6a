/*
 * Starts a suspending block at once in the caller's thread, without dispatching. The first path
 * hands the result or exception to a completion continuation. The second, for a scope coroutine,
 * returns the result straight to the suspending caller. In both paths, COROUTINE_SUSPENDED means
 * the block will later resume its continuation by itself, so nothing more is done here.
 */
package app.coroutine.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

public fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    // The probed continuation receives the result: both the start call and the resumes below use
    // it rather than completion.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        // run in the caller's thread with the completion's thread context installed
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resume(value as T)
    }
}

internal fun <T, R> ScopeCoroutine<T>.undispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A synchronous throw becomes an exceptional result, so makeCompletingOnce handles it like
        // any other outcome.
        CompletedExceptionally(e)
    }
    // The scope coroutine will complete itself later, so the caller just suspends too.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // COMPLETING_WAITING_CHILDREN means children still run, so the caller suspends; an
    // exceptional state is rethrown instead of returned.
    return if (state === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED else {
        if (state is CompletedExceptionally) throw state.cause
        unboxState(state)
    }
}
