/*
 * Holds two XML resource IDs, 0x7F150001 and 0x7F150003, under type 0x15.
 */
package com.bralatro.filemanage;

public final class R$xml {
    public static final int file_paths = 2132082689;
    public static final int util_code_provider_paths = 2132082691;

    private R$xml() {
    }
}
