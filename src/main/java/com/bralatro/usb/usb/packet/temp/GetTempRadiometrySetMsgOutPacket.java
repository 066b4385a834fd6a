/*
 * A fixed request for the radiometry settings; the constructor sets command 0x50 and the two body
 * bytes, so it is ready to send as built.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Radiometry settings query: command 0x50, then opcode 0x02 and sub-code 0x03, which Inpacket
 * checks on the reply.
 */
public class GetTempRadiometrySetMsgOutPacket extends BaseOutPacket {

    public GetTempRadiometrySetMsgOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x50;
        cmdBuffer = new byte[]{0x02, 0x03};//获取温度相关模块信息 命令
    }
}
