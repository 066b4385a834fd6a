/*
 * Holds the LCE detail value from a reply, decoding the whole byte array with ByteUtil.toInt at
 * construction.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

public class GetLCEValueInPacket extends BaseInPacket {
    public int lceValue;

    public GetLCEValueInPacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        lceValue = ByteUtil.toInt(data);
    }
}
