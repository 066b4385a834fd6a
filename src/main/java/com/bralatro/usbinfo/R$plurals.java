/*
 * Holds the single plural resource id, for lookups through Resources.getQuantityString.
 */
package com.bralatro.usbinfo;

public final class R$plurals {
    public static final int mtrl_badge_content_description = 2131755010;

    private R$plurals() {
    }
}
