/*
 * Marks the USB link as ready and shows the video container. If it was already ready this happens
 * after 200 ms; otherwise it waits 3 s, sends the setFFC packet and waits 1 s more.
 */
package com.bralatro.usbinfo.activity

import com.bralatro.usb.usb.SendPacketUtil

import util.AppContext

internal suspend fun usbSequenceCoroutine(activity: PreviewActivity) {
    if (AppContext.usbReady) {
        kotlinx.coroutines.delay(200)
        AppContext.usbReady = true
        activity.showVideoContainer()
    } else {
        // First connection: wait for the device, then trigger a flat-field calibration
        kotlinx.coroutines.delay(3000)
        val ffcPkg = SendPacketUtil.setFFC()
        activity.sendData(ffcPkg)
        kotlinx.coroutines.delay(1000)
        AppContext.usbReady = true
        activity.showVideoContainer()
    }
}
