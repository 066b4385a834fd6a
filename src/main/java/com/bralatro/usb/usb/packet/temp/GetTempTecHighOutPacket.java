/*
 * A fixed request for the black-body temperature, ready to send once built, since the constructor
 * sets both command and body.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Black body temperature query: command 0x50, then opcode 0x08 and sub-code 0x03, which Inpacket
 * checks on the reply.
 */
public class GetTempTecHighOutPacket extends BaseOutPacket {

    public GetTempTecHighOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x50;
        cmdBuffer = new byte[]{0x08, 0x03};//获取黑块温度 命令
    }
}
