/*
 * Splits a serial-number reply into two text fields, the movement serial and the detector serial,
 * when constructed. Getters and setters expose both fields.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import java.util.Arrays;

import x4.ByteUtil;

public class GetUSBSerialInpacket extends BaseInPacket {

    private String movementSerial;//机芯序列号
    private String detectorSerial;//探测器序列号

    public GetUSBSerialInpacket(byte[] data){
        parseContent(data);
    }


    public String getDetectorSerial() {
        return detectorSerial;
    }

    public String getMovementSerial() {
        return movementSerial;
    }

    @Override
    public void parseContent(byte[] data) {

        // Bytes 0–30 form the movement serial and bytes from 32 onward the detector serial, so
        // byte 31 goes into neither. A reply shorter than 32 bytes makes the second copyOfRange
        // throw IllegalArgumentException.
        movementSerial = ByteUtil.toText(Arrays.copyOfRange(data, 0, 31));
        detectorSerial = ByteUtil.toText(Arrays.copyOfRange(data, 32, data.length));
    }

    public void setDetectorSerial(String detectorSerial) {
        this.detectorSerial = detectorSerial;
    }

    public void setMovementSerial(String movementSerial) {
        this.movementSerial = movementSerial;
    }

    @Override
    public String toString() {
        return "GetUSBSerialInpacket{" +
                "movementSerial=" + movementSerial +
                ", detectorSerial=" + detectorSerial +
                '}';
    }
}
