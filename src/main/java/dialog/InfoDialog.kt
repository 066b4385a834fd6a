/*
 * Builds an alert dialog whose message has one "label: value" line per item, and closes any dialog
 * it showed before.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import androidx.annotation.StringRes
import bean.InfoItem

/**
 * A dialog of labelled values, such as a file's details; one at a time.
 */
object InfoDialog {
    /** The dialog showing now, if any. */
    @JvmStatic
    var dialog: AlertDialog? = null
        private set

    @JvmStatic
    fun show(activity: Activity, @StringRes title: Int, items: List<InfoItem>) {
        dialog?.dismiss()
        // The dismiss listener clears the field only while it still points at the dialog being
        // dismissed, so the old dialog's dismissal never wipes the reference to the new one.
        dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(items.joinToString("\n") { activity.getString(it.label) + ": " + it.value })
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { if (dialog === it) dialog = null }
            .show()
    }
}
