/*
 * Builds a 2D noise-reduction write with command 0; cmdBuffer stays null until setNoise2DValue
 * runs.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

public class SetNoise2DOutPacket extends BaseOutPacket {
    public SetNoise2DOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
    }

    /**
     * @param noise2DValue 2D降噪值， 0~100
     */
    public void setNoise2DValue(int noise2DValue) {
        // Clamps to 0–100, so 150 becomes 100. The payload is code 3, matching the 2D query,
        // followed by the first two bytes from toBytes.
        byte[] val = ByteUtil.toBytes(Math.max(Math.min(noise2DValue, 100), 0));
        cmdBuffer = new byte[3];
        cmdBuffer[0] = 3;
        cmdBuffer[1] = val[0];
        cmdBuffer[2] = val[1];
    }

}
