/*
 * Builds the process-wide main dispatcher over an async Handler on the main looper and leaves it
 * null if building fails. createHandler picks how to make the async Handler by API level and
 * returns a plain Handler when async is false.
 */
@file:JvmName("MainDispatcherLoader")

package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

@Volatile
private var choreographer: Choreographer? = null

@JvmField
val mainDispatcher: MainDispatcher? = runCatching {
    HandlerContext(
        createHandler(Looper.getMainLooper(), true)
    )
}.getOrNull()

@VisibleForTesting
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (!async) {
        return Handler(looper)
    }

    // From API 28, the public Handler.createAsync is called, here through reflection.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Handler::class.java.getDeclaredMethod(
            "createAsync",
            Looper::class.java
        )
            .invoke(null, looper) as Handler
    }

    // Below API 28 the async handler is created through the hidden
    // (Looper, Callback, boolean) constructor.
    return try {
        val constructor = Handler::class.java.getDeclaredConstructor(
            Looper::class.java,
            Handler.Callback::class.java,
            Boolean::class.javaPrimitiveType
        )
        constructor.newInstance(looper, null, true)
    } catch (e: NoSuchMethodException) {
        // Hidden constructor absent. Fall back to non-async constructor.
        Handler(looper)
    }
}
