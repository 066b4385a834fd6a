/*
 * A fixed gain-mode request that, unlike the 0x50 queries, puts its opcode in command and sends an
 * empty body rather than a null one.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Gain-mode query: opcode 0x0a in command, empty buffer.
 */
public class GetTempGainModeOutPacket extends BaseOutPacket {

    public GetTempGainModeOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x0a;//获取增益 命令
        cmdBuffer = new byte[]{};
    }
}
