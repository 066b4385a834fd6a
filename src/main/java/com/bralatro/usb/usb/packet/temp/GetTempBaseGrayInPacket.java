/*
 * Reads the module's base-grey reply into baseGray as soon as the packet is built, so the caller
 * only has to read the field.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

/**
 * Base grey reply; the whole content is read as one little-endian int.
 */
public class GetTempBaseGrayInPacket extends BaseInPacket {
    public int baseGray;

    public GetTempBaseGrayInPacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        baseGray = ByteUtil.toInt(data);
    }
}
