/*
 * The enum names form the second half of each host key in the update server settings.
 */
package com.bralatro.modulebase.update

/**
 * The kinds of cloud update the app asks the server about: the USB (UVC) module's firmware and the
 * outdoor camera's. Each has its own host in the update server settings (USBServiceManager).
 */
enum class ServiceType {
    UVCCloudUpdate,
    OutdoorCloudUpdate
}
