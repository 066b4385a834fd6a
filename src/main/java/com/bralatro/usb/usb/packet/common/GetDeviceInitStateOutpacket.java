/*
 * Builds the init-state query with command 0 and the fixed three-byte payload 0xFA, 0x00, 0x15.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetDeviceInitStateOutpacket extends BaseOutPacket {

    public GetDeviceInitStateOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
        cmdBuffer = new byte[]{(byte) 0xFA, (byte) 0x00, 0x15};
    }
}
