/*
 * Holds the id of the one raw resource, readable through Resources.openRawResource.
 */
package com.bralatro.usbinfo;

public final class R$raw {
    public static final int capture = 2131820544;

    private R$raw() {
    }
}
