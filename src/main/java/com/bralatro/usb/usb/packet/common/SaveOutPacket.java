/*
 * Builds the save command once in the constructor, with the opcode alone and an empty payload.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Saves the module's current settings: opcode 1 in command, empty buffer.
 */
public class SaveOutPacket extends BaseOutPacket {

    public SaveOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x01;//保存 命令
        cmdBuffer = new byte[]{};
    }
}
