/*
 * The constructor sets command to 0, and setImageMode builds a three-byte payload that replaces
 * any earlier one.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

/**
 * Imaging-mode write: command 0, opcode 0x88 (ImageMode to Inpacket) first. cmdBuffer stays null
 * until setImageMode is called.
 */
public class SetImageModeOutPacket extends BaseOutPacket {

    public SetImageModeOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
    }

    public void setImageMode(int imageMode) {
        // The opcode, then the low two bytes of the value, low byte first.
        byte[] val = ByteUtil.toBytes(imageMode);
        // Only the first two bytes that ByteUtil.toBytes gives are kept, so every mode, 2 for
        // example, yields a 3-byte buffer starting with 0x88.
        cmdBuffer = new byte[3];
        cmdBuffer[0] = (byte) 0x88;//设置成像模式
        cmdBuffer[1] = val[0];
        cmdBuffer[2] = val[1];
    }
}
