/*
 * Tracks one flag from EventBus traffic. An outgoing packet of type FFC sets it, and the module's
 * reply or an error for a packet of that type clears it. Both query methods read that same flag.
 */
package util

import com.bralatro.modulebase.event.InpacketErrorEvent
import com.bralatro.modulebase.event.InpacketEvent
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usb.usb.Inpacket
import com.bralatro.usb.usb.PacketUtils
import com.bralatro.usb.usb.USBMessageType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * What the module is doing that the preview must wait for. A flat-field correction (FFC) runs from
 * the moment a screen sends the command until the module answers it or the link gives it up; while
 * it runs the picture stands still, so the module counts as busy.
 */
object DeviceStatus {
    @Volatile
    private var ffcRunning = false

    init {
        // Registration happens when the object is first used, so FFC commands sent before anything
        // touches DeviceStatus are not seen.
        EventBus.getDefault().register(this)
    }

    @JvmStatic
    fun isFfcRunning(): Boolean = ffcRunning

    @JvmStatic
    fun isBusy(): Boolean = ffcRunning

    @Subscribe
    fun onSend(event: SendDataEvent) {
        // Decodes the outgoing frame only to read its message type; every other type leaves the
        // flag unchanged.
        if (Inpacket(true, PacketUtils.unpackData(event.byte)).msgType == USBMessageType.FFC) ffcRunning = true
    }

    @Subscribe
    fun onReply(event: InpacketEvent) {
        if (event.inpacket.msgType == USBMessageType.FFC) ffcRunning = false
    }

    @Subscribe
    fun onError(event: InpacketErrorEvent) {
        if (event.inpacket.msgType == USBMessageType.FFC) ffcRunning = false
    }
}
