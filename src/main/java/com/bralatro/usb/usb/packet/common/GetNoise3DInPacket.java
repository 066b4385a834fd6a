/*
 * Holds the 3D noise-reduction value from a reply, decoding the whole byte array with
 * ByteUtil.toInt at construction.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

public class GetNoise3DInPacket extends BaseInPacket {
    public int noise3DValue;

    public GetNoise3DInPacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        noise3DValue = ByteUtil.toInt(data);
    }
}
