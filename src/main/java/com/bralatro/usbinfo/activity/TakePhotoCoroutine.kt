/*
 * Takes a high screenshot on the preview screen after a short pause, and schedules the tapped view
 * to become enabled again.
 */
package com.bralatro.usbinfo.activity

import android.view.View

internal suspend fun takePhotoCoroutine(view: View, activity: PreviewActivity) {
    kotlinx.coroutines.delay(100)
    // The view is re-enabled about 400 ms after launch: a 100 ms delay plus a 300 ms post.
    view.postDelayed({ enableView(view) }, 300)
    // The re-enable is queued first, so it still runs if the screenshot throws; cancelling the
    // coroutine during the delay skips both.
    activity.takeHighScreenshot()
}

private fun enableView(view: View) {
    view.isEnabled = true
}
