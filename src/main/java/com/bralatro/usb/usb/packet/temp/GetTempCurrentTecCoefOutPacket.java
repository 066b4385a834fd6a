/*
 * A fixed request for the current TEC coefficient, ready to send once built, since the constructor
 * sets the command and the two-byte body.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Current TEC coefficient query: command 0x50, then opcode 0x0F and sub-code 0x03, which Inpacket
 * checks on the reply.
 */
public class GetTempCurrentTecCoefOutPacket extends BaseOutPacket {

    public GetTempCurrentTecCoefOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x50;
        cmdBuffer = new byte[]{0x0F, 0x03};//获取当前TEC系数 命令
    }
}
