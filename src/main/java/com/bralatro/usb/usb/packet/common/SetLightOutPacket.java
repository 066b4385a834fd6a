/*
 * Builds a brightness write under code 0x55, mapping a percentage to the device's 0–255 scale.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

public class SetLightOutPacket extends BaseOutPacket {

    public SetLightOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x55;//设置亮度
    }

    /**
     * 背光L值，0-100
     * @param light 亮度值 0-100
     */
    public void setLight(int light) {
        // Adding 0.5 rounds the result: 50 gives 127.5 + 0.5 = 128. The input is not clamped, so
        // 200 gives 510.
        cmdBuffer = ByteUtil.toBytes((int)(light / 100.0 * 255 + 0.5));
    }

}
