/*
 * Builds the vendor-name query with command 0 and 0x89 as the payload; the cast is needed because
 * 0x89 exceeds byte range.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetIndicatorOutpacket extends BaseOutPacket {

    public GetIndicatorOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        cmdBuffer = new byte[] {(byte) 0x89};//获取厂家名
        command = 0;
    }
}
