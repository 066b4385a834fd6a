/*
 * Callback type that CameraNative.setFrameCallback hands to native code; onFrame receives frame
 * data as a ByteBuffer.
 */
package com.bralatro.camera.callback;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);

    void onHot(int x, int y);

    void ruleTemper(String ruleTemper);
}
