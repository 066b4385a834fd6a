/*
 * Builds the body of an indicator write for the module; the command byte stays 0, and each setter
 * replaces cmdBuffer whole, so only the last setter called before sending counts.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.IndicatorData;
import com.bralatro.usb.usb.packet.base.BaseOutPacket;

/**
 * Indicator write: command 0, opcode 0x89 (as GetIndicatorOutpacket), then the kind of write. Type
 * 2 sets one light: which light, on or off, and its colour byte. Type 3 sets the long-light mode.
 * The module answers with the same opcode and type. cmdBuffer stays null until a setter runs.
 */
public class SetIndicatorOutpacket extends BaseOutPacket {

    public SetIndicatorOutpacket() {
        initData();
    }

    @Override
    public void initData() {
        command = 0;
    }

    public void setData(IndicatorData data) {
        // Five bytes: opcode, type 2, the state cut to its low eight bits (a state of 258 goes out
        // as 2), the switch as 1 or 0, and the colour byte unchanged.
        cmdBuffer = new byte[]{(byte) 0x89, 0x02, (byte) data.getState(),
                (byte) (data.getIndicatorSwitch() ? 1 : 0), data.getOriginalColor()};
    }

    /**
     * @param status 是否常亮
     */
    public void setLongLightMode(boolean status) {
        cmdBuffer = new byte[]{(byte) 0x89, 0x03, (byte) (status ? 1 : 0)};
    }
}
