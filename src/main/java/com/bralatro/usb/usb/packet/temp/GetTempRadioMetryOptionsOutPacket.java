/*
 * A fixed request for the radiometry options, complete once constructed.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Radiometry options query: command 0x50, then opcode (byte) 0x87 and sub-code 0x04, which Inpacket
 * checks on the reply.
 */
public class GetTempRadioMetryOptionsOutPacket extends BaseOutPacket {

    public GetTempRadioMetryOptionsOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x50;
        // The sub-code here is 0x04, not 0x03, and the opcode needs its cast because it is above
        // 127.
        cmdBuffer = new byte[]{(byte) 0x87, 0x04};//获取相关模块信息 命令
    }
}
