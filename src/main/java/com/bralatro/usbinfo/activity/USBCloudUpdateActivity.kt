/*
 * Runs a cloud firmware update for a USB-attached device, stepping through checking for a new
 * version, downloading the package, sending it to the device and polling until it installs. On
 * start, initUsb asks the device for its version, serial and build. onInpacketReceived publishes
 * the replies through EventCenter, and the observers in initListener store them for the version
 * check. The updateState setter drives the button and the progress views, and the button click
 * handler picks the next step from the current state. Sending the program runs as a loop: each
 * 0x22 acknowledgement from the device triggers sendNextProgramChunk, and after the last chunk the
 * 0x2b progress replies are polled until the device reports complete or failed.
 */
package com.bralatro.usbinfo.activity

import android.Manifest
import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import selector.ServiceSelector
import app.camera.UpdateState
import download.CaptureDownloader
import download.DownloadState
import com.google.gson.Gson
import com.bralatro.modulebase.base.BaseUsbActivity
import com.bralatro.modulebase.update.CloudUpdateRequest
import com.bralatro.modulebase.update.ServiceStatus
import com.bralatro.modulebase.update.USBServiceManager
import com.bralatro.modulebase.update.UpdateProgramInfo
import com.bralatro.usb.usb.Inpacket
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usb.usb.packet.common.GetUSBBuildInpacket
import com.bralatro.usb.usb.packet.common.GetUSBSerialInpacket
import com.bralatro.usb.usb.packet.common.GetUSBVersionInpacket
import com.bralatro.usb.usb.packet.common.GetUpdateProcessInpacket
import com.bralatro.usbinfo.R
import com.bralatro.widget.TitleBar
import com.bralatro.widget.seekbarzoom.IndicatorSeekBar
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import util.AppLogger
import com.bralatro.base.utils.network.NetworkUtils
import common.PermissionHelper
import util.PhotoPathUtils
import utils.RequestGuard
import util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import event.EventCenter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URL
import java.security.MessageDigest

/*
描述：云端升级

*/
class USBCloudUpdateActivity : BaseUsbActivity() {
    private lateinit var mTitleBar: TitleBar
    private lateinit var updateButton: TextView
    private lateinit var progressIS: IndicatorSeekBar
    private lateinit var progressTV: TextView
    private lateinit var currentVersionTV: TextView  //当前版本
    private lateinit var newVersionTV: TextView  //最新的版本
    private lateinit var newVersionInfoTV: TextView  //最新的版本描述
    private lateinit var newVersionView: ConstraintLayout

    /**
     * Filled by the EventCenter observers in initListener; checkNewVersion only adds device
     * parameters to the request when all three are non-empty.
     */
    private var serialNumber: String? = null
    private var deviceSn: String? = null
    private var softwareVersion: String? = null //当前设备软件版本
    /**
     * Package bytes after the skipped prefix, set by prepareProgramData and sent in CHUNK_SIZE
     * slices.
     */
    private var programData: ByteArray? = null
    /**
     * Index of the next chunk to send. It is reset to 0 when a transfer starts and when the device
     * rejects a chunk.
     */
    private var chunkIndex = 0
    /**
     * Set by sendNextProgramChunk and read when the 0x22 acknowledgement arrives, to choose
     * between sending another chunk and starting progress polling.
     */
    private var isLastChunk = false
    /**
     * Counts 0x2b progress polls, which run every 2 seconds, so the limit of 50 gives up after
     * roughly 100 seconds; it is reset when a transfer starts.
     */
    private var retryCount = 0
    /**
     * downloadUrl and expectedMd5 come from the server response; expectedMd5 is lowercased there
     * so it matches the lowercase hex from calculateMd5.
     */
    private var downloadUrl = ""
    private var expectedMd5 = ""
    /**
     * 30 × 1024 = 30720 bytes per program packet.
     */
    private val CHUNK_SIZE = 30 * 1024

    /**
     * Each assignment also refreshes the button label, whether it is enabled and whether progress
     * is shown, so it must not be assigned before setUpViews binds those lateinit views. The usual
     * order is checkNewVersion → waittingDownload → downloading → waittingUpdate → transmiting →
     * upgrading. States not listed leave the views unchanged.
     */
    var updateState = UpdateState.Update_checkNewVersion
        set(value) {
            field = value
            when (value) {
                UpdateState.Update_checkNewVersion -> {
                    updateButton.setText(R.string.mc_cloud_update_check_new_version)
                    updateButton.isEnabled = true
                    progressIS.visibility = View.GONE
                    progressTV.visibility = View.GONE
                }

                UpdateState.Update_waittingDownload -> {
                    updateButton.setText(R.string.mc_cloud_update_download_program)
                    updateButton.isEnabled = true
                    progressIS.visibility = View.GONE
                    progressTV.visibility = View.GONE
                }

                UpdateState.Update_downloading -> {
                    updateButton.setText(R.string.mc_cloud_update_downloading)
                    updateButton.isEnabled = false
                    progressIS.visibility = View.VISIBLE
                    progressTV.visibility = View.VISIBLE
                }

                UpdateState.Update_waittingUpdate -> {
                    updateButton.setText(R.string.mc_cloudupdate_update)
                    updateButton.isEnabled = true
                    progressIS.visibility = View.GONE
                    progressTV.visibility = View.GONE
                }

                UpdateState.Update_transmiting -> {
                    updateButton.setText(R.string.mc_transferring)
                    updateButton.isEnabled = false
                    progressIS.visibility = View.VISIBLE
                    progressTV.visibility = View.VISIBLE
                }

                UpdateState.Update_upgrading -> {
                    updateButton.setText(R.string.mc_upgrading)
                    updateButton.isEnabled = false
                    progressIS.visibility = View.GONE
                    progressTV.visibility = View.GONE
                }

                else -> {}
            }
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_cloudupdate_device
    }

    override fun initViews() {
        setUpViews()
        initListener()
    }

    /**
     * Only sends the queries; the answers arrive later through onInpacketReceived.
     */
    override fun initUsb() {
        sendData(SendPacketUtil.getVersion())
        sendData(SendPacketUtil.getSerial())
        sendData(SendPacketUtil.getBuild())
    }

    /**
     * Dispatches device replies by command byte: version, serial and build replies are passed on
     * to EventCenter, while 0x22 and 0x2b drive the transfer and install steps.
     */
    override fun onInpacketReceived(mInpacket: Inpacket) {
        when (mInpacket.command.toInt()) {
            0x05 -> {
                val mPacket = GetUSBVersionInpacket(mInpacket.content)
                EventCenter.updateSoftwareVersion(mPacket.softwareVersion)
            }

            0x04 -> {
                val mGetUSBSerialInpacket = GetUSBSerialInpacket(mInpacket.content)
                EventCenter.updateMovementSerial(mGetUSBSerialInpacket.movementSerial)
            }

            0x20 -> {
                val mGetBuildInpacket = GetUSBBuildInpacket(mInpacket.content)
                EventCenter.updateBuild(mGetBuildInpacket.build)
            }

            // Acknowledgement for the chunk just sent, so only one chunk is ever outstanding.
            0x22 -> {
                if (mInpacket.isSuccess) {
                    if (isLastChunk) {
                        updateState = UpdateState.Update_upgrading
                        sendData(SendPacketUtil.getUpdateProcess())
                    } else {
                        sendNextProgramChunk()
                    }
                } else {
                    // On rejection the transfer starts again from chunk 0 the next time the user
                    // presses the button.
                    chunkIndex = 0
                    updateState = UpdateState.Update_waittingUpdate
                }
            }

            // Install progress reply, requested after the last chunk and then re-requested while
            // the device reports neither complete nor failed.
            0x2b -> {
                val getUpdateProcessInpacket = GetUpdateProcessInpacket(mInpacket.content)
                if (getUpdateProcessInpacket.complete) {
                    ToastUtils.show(R.string.mc_cloudupdate_message10)
                    finish()
                } else {
                    if (getUpdateProcessInpacket.failed) {
                        ToastUtils.show(R.string.mc_cloud_update_retry)
                        updateState = UpdateState.Update_waittingUpdate
                    } else {
                        // Polls again after a 2 second delay inside lifecycleScope, so polling
                        // stops if the activity is destroyed.
                        lifecycleScope.launch {
                            delay(2000L)
                            retryCount++
                            if (retryCount > 50) {
                                //超时
                                ToastUtils.show(R.string.mc_cloud_update_retry)
                                updateState = UpdateState.Update_waittingUpdate
                            } else {
                                sendData(SendPacketUtil.getUpdateProcess())
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 准备升级数据
     */
    private fun prepareProgramData() {
        // Builds the same path as downLoad, so the checked file is the one that was downloaded.
        val fileName = PhotoPathUtils.getRootPath() + getFileNameFromUrl(downloadUrl)
        val md5Str = calculateMd5(fileName)

        // An empty expectedMd5 never matches, which sends the user back to downloading.
        if (expectedMd5.isNotEmpty() && expectedMd5 == md5Str) {
            // 创建盲导数据包 无头部
            val file = File(fileName)
            val fileData = readFileBytes(file)
            // Keeps everything after the first 0x20040 bytes; copyOfRange needs the file to be at
            // least that long.
            programData = fileData.copyOfRange(0x20040, fileData.size)
        } else {
            // Logs both hashes so a mismatch can be compared.
            AppLogger.log(expectedMd5)
            AppLogger.log(md5Str)
            ToastUtils.show(R.string.mc_cloud_update_retry)
            updateState = UpdateState.Update_waittingDownload
        }
    }

    /**
     * 发送下一个数据块
     */
    private fun sendNextProgramChunk() {
        // Without prepared data the flow falls back to the download step instead of sending.
        val data = programData ?: run {
            updateState = UpdateState.Update_waittingDownload
            return
        }
        isLastChunk = false
        // Example with 100000 bytes of data: chunks start at 0, 30720, 61440 and 92160. The last
        // start gives progress 92160/100000 = 0.9216, shown as 92%, so the bar does not reach 100%
        // during sending.
        val startIndex: Int = chunkIndex * CHUNK_SIZE
        updateProgress(startIndex / data.size.toFloat()) // 计算进度

        // The packet buffer is always CHUNK_SIZE long, so a short final slice is padded with
        // zeros. A remainder of exactly CHUNK_SIZE also takes the else branch and is marked as
        // last.
        val chunk = ByteArray(CHUNK_SIZE)
        if (data.size - startIndex > CHUNK_SIZE) {
            System.arraycopy(data, startIndex, chunk, 0, CHUNK_SIZE)
        } else {
            System.arraycopy(data, startIndex, chunk, 0, data.size - startIndex)
            isLastChunk = true
        }
        // The packet carries the byte offset and the total size alongside the chunk.
        val packet = SendPacketUtil.sendUpdateProgram(chunk, startIndex, data.size)
        sendData(packet)

        // Incremented after sending so that the next acknowledgement sends the following slice.
        chunkIndex++
    }

    /**
     * Takes a fraction from 0 to 1 and shows it as 0 to 100 on both the seek bar and the label.
     */
    private fun updateProgress(progress: Float) {
        progressIS.setProgress(progress * 100)
        progressTV.text = "${(progress * 100).toInt()}%"
    }

    /**
     * Leaving is blocked while data is being sent or installed, as the left title button does.
     */
    override fun onBackPressed() {
        if (updateState == UpdateState.Update_transmiting || updateState == UpdateState.Update_upgrading) {
            ToastUtils.show(R.string.mc_upgrading)
        } else {
            super.onBackPressed()
            finish()
        }
    }

    //更新核对
    private fun calculateMd5(filePath: String): String {
        // Streams the file in 8 KiB blocks so the whole package is never held in memory just to
        // hash it.
        val buffer = ByteArray(1024 * 8)
        val digest = MessageDigest.getInstance("MD5")
        val fis = FileInputStream(filePath)
        var len: Int = fis.read(buffer)
        while (len != -1) {
            digest.update(buffer, 0, len)
            len = fis.read(buffer)
        }
        fis.close()
        val md5Bytes = digest.digest()
        val hexString = StringBuilder()
        for (md5Byte in md5Bytes) {
            // Each byte becomes two lowercase hex digits; for example 0x0A gives "a", which is
            // padded to "0a".
            val hex = Integer.toHexString(0xff and md5Byte.toInt())
            if (hex.length == 1) hexString.append('0')
            hexString.append(hex)
        }
        return hexString.toString()
    }

    private fun downLoad() {
        val fileName = PhotoPathUtils.getRootPath() + getFileNameFromUrl(downloadUrl)
        // The download callback may run off the main thread, so each state is handled in a Main
        // coroutine before touching views.
        CaptureDownloader.download(downloadUrl, fileName, { state ->
            lifecycleScope.launch(Dispatchers.Main) {
                when (state) {
                    is DownloadState.Idle -> {
                    }

                    is DownloadState.Progress -> {
                        // current/total gives a fraction, for example 512/2048 = 0.25, shown as
                        // 25%.
                        val progress = state.current.toFloat() / state.total
                        this@USBCloudUpdateActivity.updateProgress(progress)
                    }

                    is DownloadState.Finished -> {
                        // The MD5 check is not done here; it happens when the user starts the
                        // transfer, in prepareProgramData.
                        updateState = UpdateState.Update_waittingUpdate
                    }

                    is DownloadState.Failed -> {
                        ToastUtils.show(R.string.mc_cloud_update_retry)
                        updateState = UpdateState.Update_waittingDownload
                    }
                }

            }
        })
    }

    //give path convert to byteArray
    private fun readFileBytes(file: File): ByteArray {
        // Reads the whole file into memory, 1 KiB at a time.
        val fis = FileInputStream(file)
        val byteArrayOutputStream = ByteArrayOutputStream()
        var len: Int
        val buf = ByteArray(1024)
        while (fis.read(buf).also { len = it } > 0) {
            byteArrayOutputStream.write(buf, 0, len)
        }
        byteArrayOutputStream.flush()
        byteArrayOutputStream.close()
        fis.close()
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Takes the last path segment of the URL; for example "/a/b/pkg.bin" has start 1, giving
     * "a/b/pkg.bin" and then the name "pkg.bin". It returns null if the URL cannot be parsed.
     */
    private fun getFileNameFromUrl(url: String): String? {
        var start = 0
        try {
            val path = URL(url).path
            start = path.indexOf('/', 0) + 1 // 获取第一个/的下一个/的index+1
            return File(path.substring(start)).name
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @SuppressLint("SetTextI18n")
    private fun setUpViews() {
        mTitleBar = findViewById(R.id.tb_title)
        mTitleBar.setTitleOnly(R.string.mc_settings_cloud_upgrade_title)
        // The environment switch button is shown only when USBServiceManager allows switching; the
        // chosen item is saved as the current service.
        if (USBServiceManager.canSwitchService) {
            mTitleBar.showRightBtn()
            mTitleBar.setRightBtnTitle("环境切换")
            mTitleBar.setRightBtnListener {
                ServiceSelector.show(this, USBServiceManager.currentService.value) { item ->
                    USBServiceManager.saveService(ServiceStatus.getServiceStatus(item))
                }
            }
        } else {
            mTitleBar.hideRightBtn()
        }
        mTitleBar.showLeftBtn()
        updateButton = findViewById(R.id.upgrade_btn)

        progressIS = findViewById(R.id.upgrade_progress_bar)
        progressTV = findViewById(R.id.upgrade_progress_tv)
        progressTV.maxLines = 1
        currentVersionTV = findViewById(R.id.software_version)
        newVersionTV = findViewById(R.id.software_version_new)
        newVersionInfoTV = findViewById(R.id.tv_update_info)
        newVersionView = findViewById(R.id.cl_newversion_content)

        // Set after all views are bound, because the setter updates them.
        updateState = UpdateState.Update_checkNewVersion
        newVersionView.visibility = View.GONE
    }


    // 获取最新版本
    private fun checkNewVersion() {
        // Both the permission check and the no-network case show the same network error toast.
        if (PermissionHelper.hasPermission(mActivity, Manifest.permission.INTERNET)) { // 已经获取了权限
            if (NetworkUtils.isConnected(this)) { // 网络状态OK
                val params: MutableMap<String, String> = LinkedHashMap()
                // If any of the three device values is missing, the request is still sent, but
                // with an empty parameter map.
                if (!softwareVersion.isNullOrEmpty() && !serialNumber.isNullOrEmpty() && !deviceSn.isNullOrEmpty()) {
                    // The first 8 characters of the version are followed by "T000000Z"; for
                    // example "ABCDEFGH12" becomes "ABCDEFGHT000000Z".
                    params["build"] = softwareVersion!!.take(8) + "T000000Z"
                    params["sn"] = deviceSn!!
                    params["SWVersion"] = softwareVersion!!
                    params["standard"] = "P"
                    params["language"] = "Chn"
                    params["vendor"] = "DH"
                    params["serial"] = serialNumber!!
                    params["class"] = ""
                    params["tag1"] = ""
                    params["tag2"] = ""
                }
                showProgressDialog()
                // The request starts from an IO coroutine, and both callbacks switch to Main
                // before touching views or the dialog.
                lifecycleScope.launch(Dispatchers.IO) {
                    CloudUpdateRequest.getClient().requestUpdateCheckCloud(params, object : Callback {
                        override fun onResponse(call: Call, response: Response) {

                            AppLogger.log("${call.request().url}")
                            lifecycleScope.launch(Dispatchers.Main) {
                                dismissProgressDialog()

                                if (response.code == 200) {
                                    // Reading the body blocks, so it runs on IO even inside the
                                    // Main coroutine.
                                    val body = withContext(Dispatchers.IO) { response.body?.string() }
                                    val updateInfo = Gson().fromJson(
                                        body,
                                        UpdateProgramInfo::class.java
                                    )
                                    AppLogger.logWithTag("请求结果", body)
                                    // An update is offered only when the server flags a new
                                    // version and gives a non-empty package URL.
                                    if (updateInfo.hasNewVersion && updateInfo.packageUrl.isNotEmpty()) {
                                        newVersionView.visibility = View.VISIBLE
                                        newVersionTV.text = updateInfo.version
                                        newVersionInfoTV.text = updateInfo.attention
                                        downloadUrl = updateInfo.packageUrl
                                        expectedMd5 = updateInfo.md5.lowercase()
                                        updateState = UpdateState.Update_waittingDownload
                                    } else {
                                        ToastUtils.show(R.string.mc_upgrade_alreay_latest_version)
                                    }
                                } else if (response.code == 401) {
                                    ToastUtils.show(R.string.mc_upgrade_alreay_latest_version)
                                    AppLogger.logWithTag("请求结果", withContext(Dispatchers.IO) { response.body?.string() })
                                } else {
                                    ToastUtils.show(R.string.mc_settings_cloud_upgrade_get_state_error)
                                    // Other status codes are not read, so the response is closed
                                    // here.
                                    withContext(Dispatchers.IO) { response.close() }
                                }
                            }
                        }

                        // A network failure only dismisses the dialog and shows an error;
                        // updateState stays at checkNewVersion, so the user can try again.
                        override fun onFailure(call: Call, e: IOException) {
                            lifecycleScope.launch(Dispatchers.Main){
                                dismissProgressDialog()
                                ToastUtils.show(R.string.mc_settings_cloud_upgrade_get_state_error)
                            }
                            AppLogger.logWithTag("请求结果", e.toString())
                        }
                    })
                }
            } else {
                ToastUtils.show(R.string.mc_NET_LOGIN_ERROR_NETWORK)
            }
        } else {
            ToastUtils.show(R.string.mc_NET_LOGIN_ERROR_NETWORK)
        }
    }

    private fun initListener() {
        // These observers are tied to the activity's lifecycle and fill the fields that
        // checkNewVersion reads.
        EventCenter.softwareVersionData().observe(mActivity) {
            softwareVersion = it
            currentVersionTV.text = softwareVersion
        }
        EventCenter.deviceSnData().observe(mActivity) {
            deviceSn = it
        }
        EventCenter.serialNumberData().observe(mActivity) {
            serialNumber = it
        }

        // A single button moves the flow forward, and what it does depends on the current
        // updateState.
        updateButton.setOnClickListener {
            when (updateState) {
                UpdateState.Update_checkNewVersion -> checkNewVersion()

                UpdateState.Update_waittingDownload -> {
                    // The fast-click guard stops a double tap from starting two downloads.
                    if(RequestGuard.isFastClick()){
                        return@setOnClickListener
                    }
                    downLoad()
                    updateState = UpdateState.Update_downloading
                    updateProgress(0F)
                }

                // The state is set to transmiting before prepareProgramData, which can replace it
                // with waittingDownload when the MD5 does not match. The first chunk is then sent
                // directly, and the rest are sent one per acknowledgement.
                UpdateState.Update_waittingUpdate -> {
                    chunkIndex = 0
                    retryCount = 0
                    updateState = UpdateState.Update_transmiting
                    prepareProgramData()
                    sendNextProgramChunk()
                }

                else -> {}
            }
        }

        // If the device disconnects, the screen closes.
        EventCenter.connectedData().observe(this){
            if(it == false){
                ToastUtils.show(R.string.mc_device_detached)
                mActivity.finish()
            }
        }

        // Uses the same guard as onBackPressed, so the title bar cannot be used to leave during
        // sending or installing.
        mTitleBar.setLeftBtnListener {
            if (updateState == UpdateState.Update_transmiting || updateState == UpdateState.Update_upgrading) {
                ToastUtils.show(R.string.mc_upgrading)
            } else {
                finish()
            }
        }

        EventCenter.connectedData().observe(this){
            if(it == false){
                ToastUtils.show(R.string.mc_device_detached)
                mActivity.finish()
            }
        }
    }

}
