/*
 * Reads the gain-mode reply into gainMode during construction, so the field holds the parsed mode
 * once the object exists.
 */
package com.bralatro.usb.usb.packet.temp;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

/**
 * Gain-mode reply; the whole content is read as one little-endian int.
 */
public class GetTempGainModeInPacket extends BaseInPacket {
    public int gainMode;

    public GetTempGainModeInPacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        gainMode = ByteUtil.toInt(data);
    }
}
