/*
 * Builds an LCE write with command 0; cmdBuffer stays null until setLCEValue runs.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

public class SetLCEValueOutPacket extends BaseOutPacket {

    public SetLCEValueOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
    }

    /**
     * @param lceValue LCE细节增强值
     */
    public void setLCEValue(int lceValue) {
        byte[] val = ByteUtil.toBytes(lceValue);
        cmdBuffer = new byte[3];
        // 44 is 0x2c, the LCE query code. The value is not clamped, and only the first two bytes
        // from toBytes are sent.
        cmdBuffer[0] = 44;
        cmdBuffer[1] = val[0];
        cmdBuffer[2] = val[1];
    }

}
