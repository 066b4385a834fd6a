/*
 * Parses the reply in the constructor. It fills type and longLight, then fills power and normal
 * from the light records that follow.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.IndicatorColor;
import com.bralatro.usb.usb.IndicatorData;
import com.bralatro.usb.usb.packet.base.BaseInPacket;

/**
 * Indicator reply (opcode 0x89 left off): its type, then type 1, the full state, has long light and
 * both lights; type 2, a light set, has that light; type 3, long light set, has long light. Each
 * light is three bytes: its number (1 power-on, 2 normal), on or off, and its colour byte.
 */
public class GetIndicatorInpacket extends BaseInPacket {
    public int type;
    public boolean longLight;
    /** Light 1, or null when the reply holds none. */
    public IndicatorData power;
    /** Light 2, or null when the reply holds none. */
    public IndicatorData normal;

    public GetIndicatorInpacket(byte[] data) {
        parseContent(data);
    }

    @Override
    public void parseContent(byte[] data) {
        type = data[0];
        if (type != 2) {
            longLight = data[1] != 0;
        }
        // Example: 1, 1, 1,1,2, 2,0,4 gives longLight true, power lit in Green and normal off in
        // Blue. A trailing record shorter than three bytes is skipped.
        for (int at = type == 2 ? 1 : 2; at + 3 <= data.length; at += 3) {
            IndicatorColor color = IndicatorColor.Red;
            for (IndicatorColor each : IndicatorColor.values()) {
                if (IndicatorColor.getColorByte(each) == data[at + 2]) {
                    color = each;
                }
            }
            IndicatorData light = new IndicatorData(data[at], data[at + 1] != 0, color);
            // Keeps the raw byte even when it matches no colour and color has fallen back to Red.
            light.setOriginalColor(data[at + 2]);
            // Records for light numbers other than 1 or 2 are read and then dropped; if a number
            // repeats, the last record wins.
            if (data[at] == 1) {
                power = light;
            } else if (data[at] == 2) {
                normal = light;
            }
        }
    }
}
