/*
 * Splits a version reply into two text fields, the software version and the firmware version, when
 * constructed. Getters and setters expose both fields.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

import java.util.Arrays;

import x4.ByteUtil;

public class GetUSBVersionInpacket extends BaseInPacket {

    private String softwareVersion;
    private String firmwareVersion;

    public GetUSBVersionInpacket(byte[] data){
        parseContent(data);
    }


    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    @Override
    public void parseContent(byte[] data) {

        // Bytes 0–30 form the software version and bytes from 32 onward the firmware version, so
        // byte 31 goes into neither. A reply shorter than 32 bytes makes the second copyOfRange
        // throw IllegalArgumentException.
        softwareVersion = ByteUtil.toText(Arrays.copyOfRange(data, 0, 31));
        firmwareVersion = ByteUtil.toText(Arrays.copyOfRange(data, 32, data.length));
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    @Override
    public String toString() {
        return "GetUSBVersionInpacket{" +
                "softwareVersion=" + softwareVersion +
                ", firmwareVersion=" + firmwareVersion +
                '}';
    }
}
