/*
 * Built in two steps: the constructor fixes the opcode, then setGainAuto fills the payload,
 * replacing it on each call.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

/**
 * Auto-gain write; the value is sent as four little-endian bytes. cmdBuffer stays null until
 * setGainAuto is called.
 */
public class SetGainAutoOutPacket extends BaseOutPacket {

    public SetGainAutoOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x3e;//设置自动增益 命令
    }

    public void setGainAuto(int gainAuto) {
        cmdBuffer = ByteUtil.toBytes(gainAuto);
    }
}
