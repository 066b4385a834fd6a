/*
 * Lists the update services whose names are stored in the settings. getServiceStatus matches names
 * exactly, so "test" gives Release and only "Test" gives Test.
 */
package com.bralatro.modulebase.update

/**
 * The update server's services (environments) the app can work against: the release service, and a
 * test service where one is set up.
 */
enum class ServiceStatus {
    Release,
    Test;

    companion object {
        /** The service of the name the selector shows; an unknown name gives the release service. */
        @JvmStatic
        fun getServiceStatus(name: String?): ServiceStatus = values().firstOrNull { it.name == name } ?: Release
    }
}
