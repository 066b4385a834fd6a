package connect

/**
 * What the device page asks ConnectService to open: the module's device id, the port on it and the
 * baud rate (-1 keeps device and port without connecting).
 */
data class ConnectParams(val deviceId: Int, val portNum: Int, val baudRate: Int)
