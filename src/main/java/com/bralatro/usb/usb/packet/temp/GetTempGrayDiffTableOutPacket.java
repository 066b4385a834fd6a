/*
 * A fixed request for the grey difference table, complete once constructed.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Grey difference table query: command 0x50, then opcode (byte) 0x85 and sub-code 0x03, which
 * Inpacket checks on the reply.
 */
public class GetTempGrayDiffTableOutPacket extends BaseOutPacket {

    public GetTempGrayDiffTableOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x50;
        // The cast is required because 0x85 does not fit a signed byte literal.
        cmdBuffer = new byte[]{(byte) 0x85, 0x03};//查询灰度值查询表 命令
    }
}
