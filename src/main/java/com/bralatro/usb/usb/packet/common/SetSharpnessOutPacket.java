/*
 * Builds an image-detail write in which the command itself is the opcode and the body is only the
 * value's bytes.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

/**
 * Detail write; the value is sent as four little-endian bytes. cmdBuffer stays null until
 * setSharpness is called.
 */
public class SetSharpnessOutPacket extends BaseOutPacket {

    public SetSharpnessOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        // -29 and 0xE3 share the same low eight bits.
        command = -29;//设置图像细节 (0xE3)
    }

    public void setSharpness(int sharpness) {
        // Each call replaces the buffer, so the last value set before sending is the one sent.
        cmdBuffer = ByteUtil.toBytes(sharpness);
    }
}
