/*
 * Parses the reply in the constructor into four public sizes, each from its own two-byte slice.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import java.util.Arrays;

import x4.ByteUtil;

/**
 * User-config reply: the query's two bytes {0x00, 0x20} come back first, then the sensor frame's
 * width and height and the video's width and height, two bytes each, low byte first.
 */
public class GetUSBConfigInpacket extends BaseInPacket {
    public int frameWidth;
    public int frameHeight;
    public int videoWidth;
    public int videoHeight;

    public GetUSBConfigInpacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        // copyOfRange pads a slice that runs past the reply's end with zeros, and throws when a
        // slice starts past it. For example, an 8-byte reply reads videoHeight from two zero
        // bytes, and a 7-byte reply throws.
        frameWidth = ByteUtil.toInt(Arrays.copyOfRange(data, 2, 4));
        frameHeight = ByteUtil.toInt(Arrays.copyOfRange(data, 4, 6));
        videoWidth = ByteUtil.toInt(Arrays.copyOfRange(data, 6, 8));
        videoHeight = ByteUtil.toInt(Arrays.copyOfRange(data, 8, 10));
    }

    @Override
    public String toString() {
        // Shows the two sizes in the form frame=WxH, video=WxH.
        return "GetUSBConfigInpacket{frame=" + frameWidth + "x" + frameHeight
                + ", video=" + videoWidth + "x" + videoHeight + '}';
    }
}
