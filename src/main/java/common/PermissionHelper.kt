/*
 * Wraps the AndroidX permission calls for the app's screens; every request uses request code 0, so
 * the results come back to the activity's onRequestPermissionsResult under that code.
 */
package common

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import util.ToastUtils

/** The app's permission checks and requests. */
object PermissionHelper {
    /**
     * Checks the current grant state only; it never asks the user.
     */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** true when [permission] is granted; otherwise asks the user for it and gives false. */
    @JvmStatic
    fun ensurePermission(activity: Activity, permission: String): Boolean {
        // A false return means the request dialog was started, not that the user refused; the
        // answer arrives later through the activity.
        if (hasPermission(activity, permission)) return true
        ActivityCompat.requestPermissions(activity, arrayOf(permission), 0)
        return false
    }

    /** Asks the user for [permission]. */
    @JvmStatic
    fun requestPermission(activity: Activity, permission: String) =
        ActivityCompat.requestPermissions(activity, arrayOf(permission), 0)

    /** Whether the user turned the permission down before and should first hear why it is asked. */
    @JvmStatic
    fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    /** Tells the user why the permission is needed ([messageRes]). */
    @JvmStatic
    fun showRationale(activity: Activity, messageRes: Int) = ToastUtils.show(messageRes)
}
