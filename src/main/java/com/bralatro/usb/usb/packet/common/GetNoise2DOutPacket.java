/*
 * Builds the 2D noise-reduction query with command 0 and code 0x03 as the single payload byte.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetNoise2DOutPacket extends BaseOutPacket {
    public GetNoise2DOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
        cmdBuffer = new byte[]{0x03};//获取2d降噪 命令
    }

}
