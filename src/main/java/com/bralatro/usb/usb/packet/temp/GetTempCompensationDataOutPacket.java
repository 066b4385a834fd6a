/*
 * A fixed request for the compensation data: the constructor fills in both command and body, so
 * nothing needs setting before it is sent.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Compensation data query: command 0x50, then opcode 0x01 and sub-code 0x03, which Inpacket checks
 * on the reply.
 */
public class GetTempCompensationDataOutPacket extends BaseOutPacket {

    public GetTempCompensationDataOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x50;
        cmdBuffer = new byte[]{0x01, 0x03};//获取补偿温度 命令
    }
}
