/*
 * Builds a contrast write with command 0; cmdBuffer stays null until setContrast fills it.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

public class SetContrastOutPacket extends BaseOutPacket {

    public SetContrastOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
    }

        /**
         * @param contrast 对比度
         */
    public void setContrast(int contrast) {
        byte[] val = ByteUtil.toBytes(contrast);
        cmdBuffer = new byte[3];
        // The payload is code 0x2D, the same as the contrast query, followed by the first two
        // bytes that ByteUtil.toBytes returns.
        cmdBuffer[0] = 0x2D;
        cmdBuffer[1] = val[0];
        cmdBuffer[2] = val[1];
    }

}
