/*
 * Holds the ID of one raw resource, capture: 2131820544 is 0x7F110000.
 */
package com.bralatro.filemanage;

public final class R$raw {
    public static final int capture = 2131820544;

    private R$raw() {
    }
}
