/*
 * Builds a 3D noise write whose body is the opcode followed by part of the value, so the packet
 * has no body until setNoise3DValue runs.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

/**
 * 3D noise write: command 0, opcode 0x04 as GetNoise3DOutPacket sends it. cmdBuffer stays null
 * until setNoise3DValue is called.
 */
public class SetNoise3DOutPacket extends BaseOutPacket {

    public SetNoise3DOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
    }

    public void setNoise3DValue(int noise3DValue) {
        // The opcode, then the low two bytes of the value, low byte first.
        byte[] val = ByteUtil.toBytes(noise3DValue);
        // Only two value bytes fit, so a value above 65535 cannot be sent whole; the rest of what
        // toBytes returns is dropped.
        cmdBuffer = new byte[3];
        cmdBuffer[0] = 0x04;//设置3d降噪
        cmdBuffer[1] = val[0];
        cmdBuffer[2] = val[1];
    }
}
