/*
 * Parses the reply in the constructor and keeps the text, which getBuild returns.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import java.util.Arrays;

import x4.ByteUtil;

/**
 * Build reply: the two query bytes (0x00, 0x21) echoed, then the build string.
 */
public class GetUSBBuildInpacket extends BaseInPacket {

    private String build;

    /**
     * A reply shorter than two bytes makes copyOfRange throw; a reply of exactly two bytes gives
     * an empty copy.
     */
    public GetUSBBuildInpacket(byte[] data){
        parseContent(data);
    }

    public String getBuild() {
        return build;
    }

    @Override
    public void parseContent(byte[] data) {
        // Skips the echoed query bytes; the text runs to its first NUL.
        build = ByteUtil.toText(Arrays.copyOfRange(data, 2, data.length));
    }
}
