/*
 * Builds the version query once in the constructor; the packet has its opcode and no payload
 * bytes.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Version query: opcode 5 in command, empty buffer.
 */
public class GetUSBVersionOutpacket extends BaseOutPacket {

    public GetUSBVersionOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x05;//获取软件、固件版本
        cmdBuffer = new byte[]{};
    }
}
