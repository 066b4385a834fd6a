/*
 * Builds the FFC mode write with code 0x0b in command; setMode must run before sending to fill
 * cmdBuffer.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

public class SetFFCModeOutPacket extends BaseOutPacket {

    public SetFFCModeOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x0b;//设置FFC模式 命令
    }

    /**
     * @param mode FFC模式，限制在 0 到 1 之间
     */
    public void setMode(int mode) {
        // Clamps the mode to 0 or 1, so 5 becomes 1 and -3 becomes 0.
        cmdBuffer = ByteUtil.toBytes(Math.min(Math.max(0, mode), 1));
    }

}
