/*
 * Builds the upgrade-progress query with command 0 and code 0x2b as the single payload byte.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

public class GetUpdateProcessOutpacket extends BaseOutPacket {

    public GetUpdateProcessOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
        cmdBuffer = new byte[]{ 0x2b };//获取升级进度 命令
    }
}
