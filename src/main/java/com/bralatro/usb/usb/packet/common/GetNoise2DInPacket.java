/*
 * Holds the 2D noise-reduction value from a reply, decoding the whole byte array with
 * ByteUtil.toInt at construction.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

public class GetNoise2DInPacket extends BaseInPacket {
    public int noise2DValue;

    public GetNoise2DInPacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        noise2DValue = ByteUtil.toInt(data);
    }
}
