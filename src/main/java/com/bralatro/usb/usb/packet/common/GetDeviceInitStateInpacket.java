/*
 * Reads the init-loading state from a reply when constructed.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import x4.ByteUtil;

public class GetDeviceInitStateInpacket extends BaseInPacket {
    /**
     * 初始化加载内参状态
     * */
    public int state;

    public GetDeviceInitStateInpacket(byte[] data){
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {

        // Only data[2] is read; a reply shorter than three bytes throws
        // ArrayIndexOutOfBoundsException.
        state = ByteUtil.toInt(new byte[]{data[2]});
    }
}
