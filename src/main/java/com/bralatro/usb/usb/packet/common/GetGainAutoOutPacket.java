/*
 * Builds the auto gain query: code 0x3e goes in command, with an empty payload.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetGainAutoOutPacket extends BaseOutPacket {

    public GetGainAutoOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x3e;//获取自动增益 命令
        cmdBuffer = new byte[]{};
    }
}
