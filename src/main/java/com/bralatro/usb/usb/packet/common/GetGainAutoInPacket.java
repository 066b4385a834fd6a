/*
 * Holds the auto gain setting from a reply, decoding the whole byte array with ByteUtil.toInt at
 * construction.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

public class GetGainAutoInPacket extends BaseInPacket {
    /**
     * 自动增益
     * */
    public int gainAuto;

    public GetGainAutoInPacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        gainAuto = ByteUtil.toInt(data);
    }
}
