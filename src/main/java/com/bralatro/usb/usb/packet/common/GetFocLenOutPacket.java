/*
 * Builds the focal-length query with command 0 and code 0x15 as the single payload byte.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetFocLenOutPacket extends BaseOutPacket {

    public GetFocLenOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
        cmdBuffer = new byte[]{0x15};//获取焦距 命令
    }
}
