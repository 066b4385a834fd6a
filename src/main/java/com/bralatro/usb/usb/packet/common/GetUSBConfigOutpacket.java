/*
 * Builds the user-config query: command 32 (0x20) with the two-byte payload 0x00, 0x20.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetUSBConfigOutpacket extends BaseOutPacket {

    public GetUSBConfigOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        cmdBuffer = new byte[] {0x00, 0x20};//获取用户配置
        command = 32;
    }

}
