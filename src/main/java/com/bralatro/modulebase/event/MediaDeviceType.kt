/*
 * Media kinds coded 1 and 2; looking up any other code, such as 3, returns null.
 */
package com.bralatro.modulebase.event

enum class MediaDeviceType(val value: Int) {
    IMAGE(1),VIDEO(2);
    companion object{
        fun getEnumByValue(value: Int): MediaDeviceType? =
            values().firstOrNull { it.value == value }
    }
}
