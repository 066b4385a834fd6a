/*
 * Builds the brightness query: code 0x55 goes in command with an empty payload, the same code
 * SetLightOutPacket writes with.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetLightOutpacket extends BaseOutPacket {

    public GetLightOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        cmdBuffer = new byte[]{};//获取亮度
        command = 0x55;
    }
}
