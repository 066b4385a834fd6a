/*
 * Builds the contrast query: command stays 0 and code 0x2D is the only payload byte.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetContrastOutpacket extends BaseOutPacket {

    public GetContrastOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        cmdBuffer = new byte[] {0x2D};//获取对比度
        command = 0;
    }
}
