/*
 * Parses the reply in the constructor, passing the whole payload to ByteUtil.toInt, and keeps the
 * result in the public contrastValue.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

/**
 * Contrast reply: the payload after the 0x2D opcode, two bytes, low byte first.
 */
public class GetContrastInpacket extends BaseInPacket {
    public int contrastValue;

    public GetContrastInpacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        contrastValue = ByteUtil.toInt(data);
    }
}
