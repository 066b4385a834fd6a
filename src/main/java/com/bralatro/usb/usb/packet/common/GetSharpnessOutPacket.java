/*
 * Builds the image-detail query with an empty payload.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetSharpnessOutPacket extends BaseOutPacket {
    public GetSharpnessOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        // As a signed byte, -29 is 0xE3.
        command = -29;
        cmdBuffer = new byte[]{};//获取图像细节
    }

}
