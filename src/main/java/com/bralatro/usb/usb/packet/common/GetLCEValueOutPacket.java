/*
 * Builds the LCE query with command 0 and code 0x2c alone in the payload, the same code
 * SetLCEValueOutPacket writes with.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetLCEValueOutPacket extends BaseOutPacket {

    public GetLCEValueOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
        cmdBuffer = new byte[]{ 0x2c};//获取LCE值 命令
    }
}
