/*
 * Built in two steps: the constructor fixes the opcode, then setTime fills the payload, replacing
 * it on each call.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

/**
 * Correction-time write; the time is sent as four little-endian bytes. cmdBuffer stays null until
 * setTime is called.
 */
public class SetFFCTimeOutPacket extends BaseOutPacket {

    public SetFFCTimeOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x0d;//设置矫正时间 命令
    }

    public void setTime(int time) {
        cmdBuffer = ByteUtil.toBytes(time);
    }
}
