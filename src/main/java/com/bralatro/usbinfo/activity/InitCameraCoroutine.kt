/*
 * Calls refreshSuperMin, then applyVideoSettings, on the preview activity.
 */
package com.bralatro.usbinfo.activity

internal suspend fun initCameraCoroutine(activity: PreviewActivity) {
    activity.refreshSuperMin()
    activity.applyVideoSettings()
}
