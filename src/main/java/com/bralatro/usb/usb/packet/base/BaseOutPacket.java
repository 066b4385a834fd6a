/*
 * Base for outgoing commands; each subclass sets command and cmdBuffer in initData.
 */
package com.bralatro.usb.usb.packet.base;

public abstract class BaseOutPacket {
    public byte command;
    public byte[] cmdBuffer;

    /**
     * 初始化操作
     */
    public abstract void initData();
}
