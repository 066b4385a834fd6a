/*
 * Decodes a brightness reply when constructed, rescaling the device's 0–255 value to a 0–100
 * percentage.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

public class GetLightInpacket extends BaseInPacket {

    private int lightValue;

    public GetLightInpacket(byte[] data){
        parseContent(data);
    }
    public int getLightValue() {
        return lightValue;
    }


    @Override
    public void parseContent(byte[] data) {

        // Truncates toward zero: raw 128 gives 128/255*100 ≈ 50.2, stored as 50; raw 255 gives
        // 100.
        lightValue = (int) (((double) ByteUtil.toInt(data) / 255) * 100);
    }

    public void setLightValue(int lightValue) {
        this.lightValue = lightValue;
    }
}
