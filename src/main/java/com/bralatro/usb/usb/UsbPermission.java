/*
 * Four states a USB permission can be in: Unknown, Requested, Granted, Denied.
 */
package com.bralatro.usb.usb;

public enum UsbPermission {
    Unknown,
    Requested,
    Granted,
    Denied
}
