/*
 * Builds the correction-time query: code 0x0d goes in command, with an empty payload.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetFFCTimeOutPacket extends BaseOutPacket {

    public GetFFCTimeOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0x0d;//获取 矫正时间
        cmdBuffer = new byte[]{};
    }


}
