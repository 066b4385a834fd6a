/*
 * Builds, in code, a centred vertical layout with a spinner above a message line; setMessage shows
 * or hides that line.
 */
package ui

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The blocking progress dialog: a spinner with an optional message under it.
 */
class ProgressDialog(context: Context) : Dialog(context) {
    private val messageView = TextView(context)

    init {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        // 24 dp of padding converted to pixels, for example 48 px at density 2.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        content.setPadding(padding, padding, padding, padding)
        content.addView(ProgressBar(context))
        content.addView(messageView)
        setContentView(content)
    }

    fun setMessage(message: CharSequence?) {
        messageView.text = message
        // A null or empty message hides the line, so the spinner stands alone.
        messageView.visibility = if (message.isNullOrEmpty()) TextView.GONE else TextView.VISIBLE
    }
}
