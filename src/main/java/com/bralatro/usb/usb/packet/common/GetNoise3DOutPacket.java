/*
 * Builds the 3D noise-reduction query with command 0 and code 0x04 as the single payload byte.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetNoise3DOutPacket extends BaseOutPacket {
    public GetNoise3DOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
        cmdBuffer = new byte[]{0x04};//获取3d降噪 命令
    }
}
