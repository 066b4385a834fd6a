package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import java.util.Arrays;

import x4.ByteUtil;

/**
 * Reply to the build query: the query's two bytes (0x00, 0x21) come back first, then the build
 * string.
 */
public class GetUSBBuildInpacket extends BaseInPacket {

    private String build;

    public GetUSBBuildInpacket(byte[] data){
        pareseContent(data);
    }

    public String getBuild() {
        return build;
    }

    @Override
    public void pareseContent(byte[] data) {
        build = ByteUtil.toText(Arrays.copyOfRange(data, 2, data.length));
    }

}
