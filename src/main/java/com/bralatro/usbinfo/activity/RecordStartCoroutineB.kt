/*
 * Asks the preview activity to refresh its recording time text.
 */
package com.bralatro.usbinfo.activity

internal fun recordStartCoroutineB(activity: PreviewActivity) {
    activity.updateRecordTimeText()
}
