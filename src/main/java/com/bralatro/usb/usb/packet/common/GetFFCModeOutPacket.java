/*
 * Builds the FFC mode query once in the constructor; the packet carries its opcode alone, with no
 * payload bytes.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * FFC mode query: opcode 0x0b in command, empty buffer.
 */
public class GetFFCModeOutPacket extends BaseOutPacket {

    public GetFFCModeOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x0b;//获取FFC模式 命令
        cmdBuffer = new byte[]{};
    }
}
