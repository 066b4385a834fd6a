/*
 * Asks the ActivityManager for the app's tasks and reads the first task's top activity; a missing
 * task or top activity gives null.
 */
package utils

import android.app.ActivityManager
import android.content.Context
import util.AppContext

/** The app's screens as the system stacks them in the app's task. */
object ActivityStackManager {
    /** The class name of the screen on top of the app's task, or null when the app shows none. */
    fun topActivityName(): String? {
        val manager = AppContext.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.appTasks.firstOrNull()?.taskInfo?.topActivity?.className
    }
}
