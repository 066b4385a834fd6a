/*
 * Shows every ServiceStatus name in a single-choice list and reports the name that is tapped.
 */
package selector

import android.app.Activity
import android.app.AlertDialog
import com.bralatro.modulebase.update.ServiceStatus

/** The dialog that picks the update server's service: one choice each, the current one checked. */
object ServiceSelector {
    @JvmStatic
    fun show(activity: Activity, current: ServiceStatus?, onSelected: (String) -> Unit) {
        val names = ServiceStatus.values().map { it.name }.toTypedArray()
        AlertDialog.Builder(activity)
            .setSingleChoiceItems(names, current?.ordinal ?: -1) { dialog, which ->
                dialog.dismiss()
                // Picking closes the dialog at once and passes the constant's name, not its
                // ordinal. With a null current, the -1 leaves no choice checked.
                onSelected(names[which])
            }
            .show()
    }
}
