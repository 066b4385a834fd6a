/*
 * Parses the state in the constructor into two flags, which callers poll through getComplete and
 * getFailed.
 */
package com.bralatro.usb.usb.packet.common;

import com.bralatro.usb.usb.packet.base.BaseInPacket;

/**
 * Reply to the upgrade-progress query (opcode 0x2b, which Inpacket leaves out of the content): one
 * state byte, 0 while the module is still writing the program, 1 once it is written and the module
 * restarted on it, 2 when the upgrade failed.
 */
public class GetUpdateProcessInpacket extends BaseInPacket {

    private boolean complete;
    private boolean failed;

    public GetUpdateProcessInpacket(byte[] data){
        parseContent(data);
    }

    public boolean getComplete() {
        return complete;
    }

    public boolean getFailed() {
        return failed;
    }

    @Override
    public void parseContent(byte[] data) {
        // Any value other than 1 or 2, 0 included, leaves both flags false; an empty reply makes
        // data[0] throw.
        complete = data[0] == 1;
        failed = data[0] == 2;
    }
}
