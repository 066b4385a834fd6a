package com.bralatro.usb.usb.packet.base;

/**
 * Subclasses call parseContent from their constructor, so fields are filled once built.
 */
public abstract class BaseInPacket {
    /**
     * 将Response的数据转换成实例对象数据
     */
    public abstract void parseContent(byte[] data);
}
