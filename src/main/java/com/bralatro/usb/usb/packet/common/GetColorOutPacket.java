/*
 * Builds the palette query: code 0x10 goes in command and the payload stays empty.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetColorOutPacket extends BaseOutPacket {

    public GetColorOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x10;//获取调色板 命令
        cmdBuffer = new byte[]{};
    }


}
