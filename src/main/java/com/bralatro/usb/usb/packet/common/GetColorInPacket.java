/*
 * Holds the palette value from a reply, decoding the whole byte array with ByteUtil.toInt when
 * constructed.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

public class GetColorInPacket extends BaseInPacket {
    /**
     * 调色板
     * */
    public int color;

    public GetColorInPacket(byte[] data){
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        color = ByteUtil.toInt(data);
    }
}
