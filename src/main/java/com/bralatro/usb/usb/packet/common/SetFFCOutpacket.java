/*
 * Triggers a correction: code 0x0c goes in command, with an empty payload.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class SetFFCOutpacket extends BaseOutPacket {

    public SetFFCOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x0c;//矫正 命令
        cmdBuffer = new byte[]{};
    }
}
