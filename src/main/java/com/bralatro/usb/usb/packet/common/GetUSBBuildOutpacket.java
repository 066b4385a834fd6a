/*
 * Builds a query with command 32 (0x20) and payload 0x00, 0x21, one above the config query's 0x20.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetUSBBuildOutpacket extends BaseOutPacket {

    public GetUSBBuildOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        cmdBuffer = new byte[] {0x00, 0x21};
        command = 32;
    }

}
