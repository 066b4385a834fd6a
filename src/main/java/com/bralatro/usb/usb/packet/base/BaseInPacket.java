package com.bralatro.usb.usb.packet.base;

/**
 * Subclasses call pareseContent from their constructor, so fields are filled once built.
 */
public abstract class BaseInPacket {
    /**
     * 将Response的数据转换成实例对象数据
     */
    public abstract void pareseContent(byte[] data);
}
