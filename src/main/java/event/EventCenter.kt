package event

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import connect.ConnectParams
import state.UsbDeviceData
import util.AppContext

/**
 * The one event and state centre of the USB link: the device page asks it to connect,
 * ConnectService answers through it, and the screens observe it. Values are posted, so any thread
 * may set them and observers get them on the main thread.
 */
object EventCenter {
    private val connectStateData = MutableLiveData<Boolean>()
    private val deviceConfigData = MutableLiveData<ConnectParams>()
    private val deviceAttachedData = MutableLiveData<Boolean>()
    private val usbDeviceData = MutableLiveData<UsbDeviceData?>()
    private val tempSetData = TempSetData()
    private val tempSetDataData = MutableLiveData<TempSetData>()

    /** true once the link to the module is up; false asks ConnectService to close it. */
    fun connectState(): LiveData<Boolean> = connectStateData

    fun setConnectState(connected: Boolean) = connectStateData.postValue(connected)

    /** The device, port and baud rate ConnectService opens. */
    fun deviceConfig(): LiveData<ConnectParams> = deviceConfigData

    fun requestConnect(params: ConnectParams) = deviceConfigData.postValue(params)

    /** false once the module is gone: the screens that talk to it close. */
    val deviceAttached: LiveData<Boolean> = deviceAttachedData

    /** The module was unplugged or lost: its device data goes, and the screens on it close. */
    fun disconnect() {
        usbDeviceData.postValue(null)
        deviceAttachedData.postValue(false)
    }

    /** The port is open with its control lines up: the link is connected. */
    fun setSerialReady(ready: Boolean) {
        AppContext.usbConnected = ready
        connectStateData.postValue(ready)
    }

    /** The opened module and its connection's file descriptor, for the camera library. */
    fun postUsbDeviceData(data: UsbDeviceData) {
        usbDeviceData.postValue(data)
        deviceAttachedData.postValue(true)
    }

    /** The module's temperature settings, filled in reply by reply. */
    fun tempSetData(): TempSetData = tempSetData

    fun postTempSetData(data: TempSetData) = tempSetDataData.postValue(data)

    private val softwareVersionLiveData = MutableLiveData<String>()
    private val serialNumberLiveData = MutableLiveData<String>()
    private val buildLiveData = MutableLiveData<String>()

    /** The link's state as connectState gives it: false closes the screens that talk to the module. */
    fun connectedData(): LiveData<Boolean> = connectStateData

    /** The module's software version, from its version reply. */
    fun softwareVersionData(): LiveData<String> = softwareVersionLiveData

    fun updateSoftwareVersion(version: String) = softwareVersionLiveData.postValue(version)

    /** The module's serial number (its movement serial), which is also the device's SN. */
    fun serialNumberData(): LiveData<String> = serialNumberLiveData

    fun deviceSnData(): LiveData<String> = serialNumberLiveData

    fun updateMovementSerial(serial: String) = serialNumberLiveData.postValue(serial)

    /** The module's build, from its build reply. */
    fun updateBuild(build: String) = buildLiveData.postValue(build)
}
