package event

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import connect.ConnectParams
import state.UsbDeviceData
import state.VideoConfigData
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
    private val videoConfigData = MutableLiveData<VideoConfigData>()
    private val lightData = MutableLiveData(-1)
    private val contrastData = MutableLiveData(-1)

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

    private val serialNumberData = MutableLiveData<String>()
    private val softwareVersionData = MutableLiveData<String>()

    /** The module's serial and software build, as the version screen last asked them. */
    val serialNumber: LiveData<String> = serialNumberData
    val softwareVersion: LiveData<String> = softwareVersionData

    fun setSerial(serial: String) = serialNumberData.postValue(serial)

    fun setSoftwareVersion(version: String) = softwareVersionData.postValue(version)

    /** deviceAttached under the names the settings and indicator screens read it by. */
    fun finishLiveData(): LiveData<Boolean> = deviceAttached

    fun observe(): LiveData<Boolean> = deviceAttached

    val usbConnectedDataFlow: LiveData<Boolean>
        get() = deviceAttached

    val instance: EventCenter
        get() = this

    /** The video config the module last reported. */
    fun videoConfigLive(): LiveData<VideoConfigData> = videoConfigData

    fun setVideoConfig(data: VideoConfigData) = videoConfigData.postValue(data)

    /** The opened module and its connection's file descriptor; null once it is gone. */
    fun deviceInfoLive(): LiveData<UsbDeviceData?> = usbDeviceData

    fun deviceAttachedLive(): LiveData<Boolean> = deviceAttachedData

    /** The module's light and contrast as it last reported them; -1 until it has. */
    val lightLiveData: LiveData<Int> = lightData
    val contrastLiveData: LiveData<Int> = contrastData

    fun setLightValue(value: Int) = lightData.postValue(value)

    fun setContrastValue(value: Int) = contrastData.postValue(value)
}
