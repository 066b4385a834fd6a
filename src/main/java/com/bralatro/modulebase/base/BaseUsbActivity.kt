/*
 * Adds a USB packet layer over BaseActivity: onCreate calls initUsb only after the layout and
 * initViews are ready. Outgoing bytes are posted as SendDataEvent on the default EventBus.
 * Incoming InpacketEvent and InpacketErrorEvent reach the inherited main-thread subscriber and are
 * routed to onInpacketReceived and onInpacketError.
 */
package com.bralatro.modulebase.base

import android.os.Bundle
import com.bralatro.base.event.BaseEventBus
import com.bralatro.modulebase.event.InpacketErrorEvent
import com.bralatro.modulebase.event.InpacketEvent
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usb.usb.Inpacket
import org.greenrobot.eventbus.EventBus

abstract class BaseUsbActivity : BaseActivity() {

    abstract fun initUsb()
    abstract fun onInpacketReceived(inpacket: Inpacket)
    protected fun onInpacketError(mInpacket: Inpacket) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUsb()
    }

    open fun sendData(byte: ByteArray) {
        EventBus.getDefault().post(SendDataEvent(byte))
    }

    override fun onMessageEvent(event: BaseEventBus) {
        super.onMessageEvent(event)
        if (event is InpacketEvent) {
            onInpacketReceived(event.inpacket)
        } else if (event is InpacketErrorEvent) {
            onInpacketError(event.inpacket)
        }
    }
}
