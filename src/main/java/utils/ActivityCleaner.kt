/*
 * Empties the activity's content frame, detaching its layout; when there is no such view, nothing
 * happens.
 */
package utils

import android.app.Activity
import android.view.ViewGroup

/** Lets go of a destroyed screen's views, so that whatever still holds the activity keeps no view tree. */
class ActivityCleaner {
    fun clear(activity: Activity) {
        activity.findViewById<ViewGroup>(android.R.id.content)?.removeAllViews()
    }
}
