/*
 * Built in two steps: the constructor fixes the opcode, then setColor fills the payload, replacing
 * it on each call.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

/**
 * Palette write; the palette number is sent as four little-endian bytes. cmdBuffer stays null until
 * setColor is called.
 */
public class SetColorOutPacket extends BaseOutPacket {

    public SetColorOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x10;//设置调色板 命令
    }

    public void setColor(int color) {
        cmdBuffer = ByteUtil.toBytes(color);
    }
}
