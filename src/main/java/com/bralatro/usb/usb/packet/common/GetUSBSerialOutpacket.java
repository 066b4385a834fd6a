/*
 * Builds the serial-number query: command 4, with an empty payload.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetUSBSerialOutpacket extends BaseOutPacket {

    public GetUSBSerialOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 4;
        cmdBuffer = new byte[]{};
    }
}
