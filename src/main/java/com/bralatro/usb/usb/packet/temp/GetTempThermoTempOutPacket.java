/*
 * A fixed temperature request, complete once constructed; like the distance B and radiometry
 * options queries, it uses sub-code 0x04.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Thermometry temperature query: command 0x50, then opcode 0x25 and sub-code 0x04, which Inpacket
 * checks on the reply.
 */
public class GetTempThermoTempOutPacket extends BaseOutPacket {

    public GetTempThermoTempOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x50;
        cmdBuffer = new byte[]{0x25, 0x04};//获取温度 命令
    }
}
