/*
 * Decodes the focal length as a float when constructed.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

public class GetFocLenInPacket extends BaseInPacket {
    /**
     * 焦距值
     * */
    public float focLen;

    public GetFocLenInPacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        byte[] val = new byte[4];
        // Bytes 4 to 7 hold the value; a reply under eight bytes makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(data, 4, val, 0, 4);
        focLen = ByteUtil.toFloat(val);
    }
}
