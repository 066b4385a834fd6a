/*
 * Holds the link's state as LiveData: each value has a private mutable holder and read-only public
 * views, several of which are aliases under other names. Setters use postValue, so when several
 * values are posted before the main thread runs, observers see only the last one. connectState,
 * deviceAttached and the device data are separate streams: setSerialReady and setConnectState
 * drive the first, while postUsbDeviceData and disconnect drive the other two.
 */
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
    /**
     * Starts with no value, so observers hear nothing until the first post.
     */
    private val connectStateData = MutableLiveData<Boolean>()
    private val deviceConfigData = MutableLiveData<ConnectParams>()
    private val deviceAttachedData = MutableLiveData<Boolean>()
    private val usbDeviceData = MutableLiveData<UsbDeviceData?>()
    /**
     * One shared instance that callers fill in place; tempSetData() always returns this one,
     * whatever postTempSetData has sent.
     */
    private val tempSetData = TempSetData()
    private val tempSetDataData = MutableLiveData<TempSetData>()
    private val videoConfigData = MutableLiveData<VideoConfigData>()
    /**
     * Created with -1 directly, so observers get -1 at once, before any post.
     */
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
        // postUsbDeviceData is the only call here that sets this back to true.
        deviceAttachedData.postValue(false)
    }

    /** The port is open with its control lines up: the link is connected. */
    fun setSerialReady(ready: Boolean) {
        // AppContext is updated at once on the calling thread, while connectState observers get
        // the value later on the main thread.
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

    /**
     * Observers get exactly the object passed here, which need not be the shared instance.
     */
    fun postTempSetData(data: TempSetData) = tempSetDataData.postValue(data)

    private val serialNumberLive = MutableLiveData<String>()
    private val softwareVersionLive = MutableLiveData<String>()
    private val buildLive = MutableLiveData<String>()

    /** The module's (movement) serial, which is also the device's SN, as a screen last asked it. */
    val serialNumber: LiveData<String> = serialNumberLive

    /** The module's software version, as a screen last asked it. */
    val softwareVersion: LiveData<String> = softwareVersionLive

    fun setSerial(serial: String) = serialNumberLive.postValue(serial)

    fun setSoftwareVersion(version: String) = softwareVersionLive.postValue(version)

    /** The module's type, for the version screen; nothing posts one yet, so its layout's name stays. */
    val deviceType: LiveData<String> = MutableLiveData()

    /**
     * serialNumberData and deviceSnData both hand out the same LiveData as serialNumber.
     */
    fun serialNumberData(): LiveData<String> = serialNumber

    fun deviceSnData(): LiveData<String> = serialNumber

    fun softwareVersionData(): LiveData<String> = softwareVersion

    /**
     * updateMovementSerial and updateSoftwareVersion only forward to setSerial and
     * setSoftwareVersion.
     */
    fun updateMovementSerial(serial: String) = setSerial(serial)

    fun updateSoftwareVersion(version: String) = setSoftwareVersion(version)

    /** The module's build, from its build reply. */
    fun updateBuild(build: String) = buildLive.postValue(build)

    /** The link's state as connectState gives it: false closes the screens that talk to the module. */
    fun connectedData(): LiveData<Boolean> = connectStateData

    /** deviceAttached under the names the settings and indicator screens read it by. */
    fun finishLiveData(): LiveData<Boolean> = deviceAttached

    fun observe(): LiveData<Boolean> = deviceAttached

    /**
     * Gives deviceAttached, not connectState.
     */
    val usbConnectedDataFlow: LiveData<Boolean>
        get() = deviceAttached

    /**
     * Returns the object itself, for callers that reach it through an instance property.
     */
    val instance: EventCenter
        get() = this

    /** The video config the module last reported. */
    fun videoConfigLive(): LiveData<VideoConfigData> = videoConfigData

    fun setVideoConfig(data: VideoConfigData) = videoConfigData.postValue(data)

    /** The opened module and its connection's file descriptor; null once it is gone. */
    fun deviceInfoLive(): LiveData<UsbDeviceData?> = usbDeviceData

    /**
     * The same holder that deviceAttached reads.
     */
    fun deviceAttachedLive(): LiveData<Boolean> = deviceAttachedData

    /** The module's light and contrast as it last reported them; -1 until it has. */
    val lightLiveData: LiveData<Int> = lightData
    val contrastLiveData: LiveData<Int> = contrastData

    /**
     * Any Int is posted as given; there is no range check here.
     */
    fun setLightValue(value: Int) = lightData.postValue(value)

    fun setContrastValue(value: Int) = contrastData.postValue(value)
}
