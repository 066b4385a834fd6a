/*
 * Holds one upgrade piece at a time. Callers call setProgram for each piece, and each call
 * replaces the whole buffer.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;

import x4.ByteUtil;

/**
 * One piece of a firmware upgrade: command 0, then opcode 0x22, the piece's offset in the program
 * and the program's whole length (four little-endian bytes each), then the piece itself. cmdBuffer
 * stays null until setProgram is called.
 */
public class SendProgramDataOutPacket extends BaseOutPacket {

    public SendProgramDataOutPacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
    }

    /**
     * @param data          程序数据块
     * @param startPosition 数据块在程序中的位置
     * @param length        程序总长度
     */
    public void setProgram(byte[] data, int startPosition, int length) {
        // The buffer starts with nine header bytes: 1 for the opcode, 4 for the offset and 4 for
        // the total length. For example, a 512-byte piece at offset 1024 of a 4096-byte program
        // gives a 521-byte buffer starting with 0x22.
        cmdBuffer = new byte[9 + data.length];
        cmdBuffer[0] = 0x22;//升级 命令
        System.arraycopy(ByteUtil.toBytes(startPosition), 0, cmdBuffer, 1, 4);
        System.arraycopy(ByteUtil.toBytes(length), 0, cmdBuffer, 5, 4);
        System.arraycopy(data, 0, cmdBuffer, 9, data.length);
    }
}
