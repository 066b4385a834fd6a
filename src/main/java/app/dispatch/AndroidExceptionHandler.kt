/*
 * Looks up Thread's getUncaughtExceptionPreHandler by reflection once and caches the result. On
 * API 26 and 27, handleException calls that method for a handler and passes it the current thread
 * and the exception.
 */
package app.dispatch

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Hands coroutine exceptions to the thread's uncaught exception pre-handler on API 26 and 27.
 */
internal class AndroidExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * The value this marks the method as not looked up yet; afterwards the field holds the Method
     * found or null, and volatile lets other threads see the cached result.
     */
    @Volatile
    private var _preHandler: Any? = this

    private fun preHandlerMethod(): Method? {
        val t = _preHandler
        if (t !== this) {
            return t as Method? // either Method or null
        }

        val m =
            try {
                // Kept only when public and static, because it is invoked with a null receiver.
                val m = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                m.takeIf { Modifier.isPublic(m.modifiers) && Modifier.isStatic(m.modifiers) }
            } catch (t: Throwable) {
                null
            }

        _preHandler = m
        return m
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Uses the pre-handler on API 26 and 27 only
        if (Build.VERSION.SDK_INT in 26..27) {
            (preHandlerMethod()?.invoke(null) as? Thread.UncaughtExceptionHandler)
                ?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
