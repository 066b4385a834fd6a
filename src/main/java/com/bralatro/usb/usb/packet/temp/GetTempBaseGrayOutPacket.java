/*
 * A fixed base-grey request: the constructor sets command and body, so it can be sent as built
 * without any setter.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Base grey query: command 0x50, then opcode (byte) 0x8D and sub-code 0x03, which Inpacket checks
 * on the reply.
 */
public class GetTempBaseGrayOutPacket extends BaseOutPacket {

    public GetTempBaseGrayOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x50;
        // The cast is needed because 0x8D is above 127.
        cmdBuffer = new byte[]{(byte) 0x8D, 0x03};//获取基灰度值 命令
    }
}
