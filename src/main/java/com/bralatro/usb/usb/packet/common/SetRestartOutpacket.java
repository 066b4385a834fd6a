/*
 * Sends the restart command: code 2 goes in command, with an empty payload.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class SetRestartOutpacket extends BaseOutPacket {

    public SetRestartOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 2;//重启指令
        cmdBuffer = new byte[]{};
    }
}
