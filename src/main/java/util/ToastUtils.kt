/*
 * Every variant ends in show or showMakeSure, which run on the main thread, cancel the toast held
 * in toast and keep the new one there; cancel clears it.
 */
package util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Short toasts on the application context; a new toast replaces the one showing. Callers on other
 * threads (the USB link's) are served on the main thread, where a toast must be made.
 */
object ToastUtils {
    /**
     * Touched only inside onMain blocks, so only on the main thread.
     */
    private var toast: Toast? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs at once; from any other thread it is posted and runs
        // later, after this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    @JvmStatic
    fun show(text: CharSequence?) = onMain {
        toast?.cancel()
        toast = Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).also { it.show() }
    }

    /**
     * The string is resolved on the caller's thread, before the hop to the main thread.
     */
    @JvmStatic
    fun show(@StringRes resId: Int) = show(AppContext.context.getString(resId))

    @JvmStatic
    fun showRes(@StringRes resId: Int) = show(resId)

    @JvmStatic
    fun showText(text: CharSequence?) = show(text)

    @JvmStatic
    fun showToast(text: CharSequence?) = show(text)

    @JvmStatic
    fun showToast(@StringRes resId: Int) = show(resId)

    @JvmStatic
    fun showToastRes(@StringRes resId: Int) = show(resId)

    @JvmStatic
    fun showMessage(text: CharSequence?) = show(text)

    @JvmStatic
    fun showMessageRes(@StringRes resId: Int) = show(resId)

    /** A confirmation that stays a little longer. */
    @JvmStatic
    fun showMakeSure(text: CharSequence?) = onMain {
        toast?.cancel()
        toast = Toast.makeText(AppContext.context, text, Toast.LENGTH_LONG).also { it.show() }
    }

    @JvmStatic
    fun cancel() = onMain {
        toast?.cancel()
        toast = null
    }
}
