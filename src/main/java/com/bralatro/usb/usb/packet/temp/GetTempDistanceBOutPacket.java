/*
 * A fixed request for the distance B value, fully built by its constructor.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Distance B value query: command 0x50, then opcode (byte) 0x89 and sub-code 0x04, which Inpacket
 * checks on the reply.
 */
public class GetTempDistanceBOutPacket extends BaseOutPacket {

    public GetTempDistanceBOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x50;
        // 0x89 needs the cast because it is above 127; it is the same opcode byte the indicator
        // packets use, here under command 0x50.
        cmdBuffer = new byte[]{(byte) 0x89, 0x04};//获取距离B值 命令
    }
}
