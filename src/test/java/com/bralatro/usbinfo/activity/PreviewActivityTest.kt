/*
 * Robolectric tests of PreviewActivity, opened from a plain page through PreviewActivity.launch,
 * with a CameraModule on a ModuleLink whose clock steps 10 ms per wait. launch grants the camera
 * permission, follows the started intent, records the controller in opened and waits until the
 * video container is fully opaque. tearDown destroys any screen still open, then the camera held
 * by CameraHolder, then the link. Tests drive the screen with clicks, synthetic touches and round
 * trips through the settings screen. They use link.await or link.idle so that module replies and
 * camera frames land before asserting on views, AppSettings, EventCenter values, module.frames and
 * saved files.
 */
package com.bralatro.usbinfo.activity

import android.Manifest
import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Environment
import android.util.Size
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.camera.AppSettings
import app.camera.CameraHolder
import app.capture.ImageMode
import app.capture.PreviewMode
import com.bralatro.filemanage.FileManageActivity
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usb.usb.PacketUtils
import com.bralatro.usb.usb.SendPacketUtil
import com.bralatro.usbinfo.ModuleLink
import com.bralatro.usbinfo.R
import event.EventCenter
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StreamConfigurationMapBuilder
import standin.CameraModule
import util.AppContext
import util.PhotoPathUtils
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/**
 * The preview on the stand-in module and camera library, opened the way the device page opens it:
 * the link connected, PreviewLauncher.launch, SendDataEvent handed to the bound ConnectService.
 */
@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = CameraModule()
    /**
     * The payload of the USB config request; tests compare module.frames against it to see whether
     * the screen sent that request.
     */
    private val config = PacketUtils.unpackData(SendPacketUtil.getUSBConfig())
    private val opened = ArrayList<ActivityController<PreviewActivity>>()
    /**
     * The clock moves in 10 ms steps, so timed work on the screen, such as the record timer and
     * the date text, advances while a test waits.
     */
    private val link = ModuleLink(module, clockStep = Duration.ofMillis(10))

    @Before
    fun setUp() {
        link.reset()
        link.bindService()
        link.connect()
    }

    @After
    fun tearDown() {
        // A screen left open would still answer the module's replies in the tests after this one.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // The camera outlives the screen; each test starts with a new one.
        CameraHolder.getCamera()?.destroy()
        CameraHolder.release()
        link.close()
    }

    @Test
    fun openingSizesTheVideoFromTheModulesConfigAndStartsThePreview() {
        AppSettings.isVideoHotEnabled = true
        val preview = open()

        // Opening must have sent the config request's exact payload to the module.
        assertTrue(module.frames.any { it.contentEquals(config) })
        val video = preview.findViewById<View>(R.id.fl_video_view).layoutParams
        // The video view keeps the module's shape, with integer division: for example, a 720 px
        // wide view with a 256 by 192 module must be 720 * 192 / 256 = 540 px high.
        assertEquals(video.width * module.videoHeight / module.videoWidth, video.height)
        // The last dialog the screen showed must be closed by the time the video is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The camera library reports the hot point of its frames; the marker follows it.
        val hot = preview.findViewById<View>(R.id.iv_hot)
        link.await { hot.x != 0f || hot.y != 0f }
    }

    @Test
    fun initStateIsAskedAgainWhileNotReadyThenTheConfig() {
        open()
        // With initState 0 the module reports that it is not ready, and the screen is expected to
        // ask again, so at least two init requests must appear.
        module.initState = 0
        val init = PacketUtils.unpackData(SendPacketUtil.getInitState())
        EventBus.getDefault().post(SendDataEvent(SendPacketUtil.getInitState()))
        link.await { module.frames.count { it.contentEquals(init) } >= 2 }
        // The config requests are counted before initState turns 1, so the next await passes only
        // on a config request sent after the module became ready.
        val configs = module.frames.count { it.contentEquals(config) }
        module.initState = 1
        link.await { module.frames.count { it.contentEquals(config) } > configs }
    }

    @Test
    fun lightAndContrastPanelsShowTheModulesValueAndSendTheSliderValue() {
        val preview = open()
        preview.findViewById<View>(R.id.ll_light).performClick()
        val light = preview.findViewById<SeekBar>(R.id.isb_action)
        // The panel first shows the module's current value as progress 10, before the slider
        // moves.
        link.await { light.progress == 10 }
        slide(light, 12)
        // Sliding to 12 must reach the module under settings key 0x55 as 153 and publish 60 on
        // EventCenter.lightLiveData.
        link.await { module.settings[0x55] == 153 && EventCenter.lightLiveData.value == 60 }

        preview.findViewById<View>(R.id.ll_contrast).performClick()
        val contrast = preview.findViewById<SeekBar>(R.id.isb_action)
        link.await { contrast.progress == 10 }
        // For contrast, a slide to 14 must arrive as 70 both under key 0x2D and on
        // contrastLiveData.
        slide(contrast, 14)
        link.await { module.settings[0x2D] == 70 && EventCenter.contrastLiveData.value == 70 }
    }

    @Test
    fun pickedPseudoColourAndImageModeAreAppliedStoredAndMarked() {
        val preview = open()
        preview.findViewById<View>(R.id.ll_weicai).performClick()
        // Items are found by enum ordinal, so the panel's list has to follow PreviewMode's
        // declaration order.
        item(preview, PreviewMode.TIE_HONG.ordinal).performClick()
        assertEquals(PreviewMode.TIE_HONG.code, AppSettings.getColorize())
        assertTrue(item(preview, PreviewMode.TIE_HONG.ordinal).findViewById<View>(R.id.iv_photo).isSelected)
        // Picking this colour mode also tints the hot-point marker green.
        assertEquals(PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP),
            preview.findViewById<ImageView>(R.id.iv_hot).colorFilter)

        preview.findViewById<View>(R.id.ll_forest).performClick()
        item(preview, ImageMode.Raw.ordinal).performClick()
        // The image mode goes to the module as its osd value, and the same value is stored in
        // AppSettings.
        link.await { module.settings[0x88] == ImageMode.Raw.osd }
        assertEquals(ImageMode.Raw.osd, AppSettings.imageMode)
        assertTrue(item(preview, ImageMode.Raw.ordinal).findViewById<View>(R.id.iv_photo).isSelected)
    }

    @Test
    fun rotatePanelTurnsTheVideo() {
        val preview = open()
        preview.findViewById<View>(R.id.ll_photo_revert).performClick()
        preview.findViewById<View>(R.id.tv_revert_rotation_90).performClick()
        link.await { preview.findViewById<View>(R.id.fl_video_view).rotation == 90f }
    }

    @Test
    fun cursorPanelKeepsStyleColourAndPositionInTheSettings() {
        val controller = launch()
        val preview = controller.get()
        preview.findViewById<View>(R.id.ll_cross_cursor).performClick()
        // Picks item 3 in the vertical style list and item 1 in the colour list.
        item(preview, 3, R.id.rv_content_vertical).performClick()
        item(preview, 1, R.id.rv_content_color).performClick()
        // Style and colour are packed into one Int, the style from bit 10 and the colour from bit
        // 5: 3 shl 10 or (1 shl 5) = 3072 + 32 = 3104.
        assertEquals(3 shl 10 or (1 shl 5), AppSettings.cursorStyle)
        val cursor = preview.findViewById<View>(R.id.crosshairView)
        assertEquals(View.VISIBLE, cursor.visibility)

        // Opens the colour tab first, before the arrow is pressed.
        preview.findViewById<View>(R.id.tv_item_color).performClick()
        val x = cursor.x
        preview.findViewById<View>(R.id.iv_right).performClick()
        // One press of the right arrow moves the cursor 10 px.
        assertEquals(x + 10, cursor.x)
        controller.pause().stop().destroy()
        // AppSettings is read only after pause, stop and destroy, so the moved position has to be
        // in the settings by the time the screen is gone.
        assertEquals((x + 10).toInt(), AppSettings.cursorX)
    }

    @Test
    fun hotPointAndSuperMinSwitchesFlipTheirSetting() {
        val preview = open()
        preview.findViewById<View>(R.id.ll_setting_hot).performClick()
        assertTrue(AppSettings.isVideoHotEnabled)
        assertTrue(preview.findViewById<View>(R.id.iv_setting_hot).isSelected)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.iv_hot).visibility)

        // Super-min starts from whatever AppContext already holds, so the test checks that the
        // value flips rather than expecting a fixed value.
        val superMin = AppContext.superMinEnabled
        preview.findViewById<View>(R.id.ll_super_min).performClick()
        assertEquals(!superMin, AppContext.superMinEnabled)
        assertEquals(!superMin, preview.findViewById<View>(R.id.iv_super_min).isSelected)
    }

    @Test
    fun ffcShowsItsSuccessWhenTheModuleAnswers() {
        val preview = open()
        preview.findViewById<View>(R.id.ll_ffc).performClick()
        link.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mc_mobile_common_bec_operate_success) }
        // The FFC command's payload must be among the frames the module received.
        assertTrue(module.frames.any { it.contentEquals(PacketUtils.unpackData(SendPacketUtil.setFFC())) })
    }

    @Test
    fun pinchZoomsTheVideoAndShowsTheScale() {
        val preview = open()
        val video = preview.findViewById<ViewGroup>(R.id.fl_video_view).getChildAt(0)
        // Two fingers start 200 px apart and spread to 300, then 600.
        pinch(video, 200f, 300f, 600f)
        assertEquals("4.0", preview.findViewById<TextView>(R.id.tv_scale_value).text.toString())
    }

    @Test
    fun pinchZoomMovesTheHotPointMarkerWithTheVideo() {
        AppSettings.isVideoHotEnabled = true
        val preview = open()
        val hot = preview.findViewById<View>(R.id.iv_hot)
        link.await { hot.x != 0f || hot.y != 0f }
        // The scene stops, so only the zoom moves the marker.
        CameraHolder.getCamera()!!.stopPreview()
        link.idle()
        val video = preview.findViewById<ViewGroup>(R.id.fl_video_view).getChildAt(0)
        // The marker's offset from the video's centre, the point the zoom scales about, so a zoom
        // of 2 should double both values.
        fun fromCentre() = listOf(hot.x + hot.height / 2f - video.height / 2f, hot.y + hot.width / 2f - video.width / 2f)
        val before = fromCentre()
        pinch(video, 200f, 300f, 600f)
        // "4.0" is a zoom of 2 about the centre.
        assertEquals("4.0", preview.findViewById<TextView>(R.id.tv_scale_value).text.toString())
        val after = fromCentre()
        // Within 1 px, each offset doubles: for example, a marker 30 px right of centre ends 60 px
        // right.
        assertEquals(2 * before[0], after[0], 1f)
        assertEquals(2 * before[1], after[1], 1f)
    }

    @Test
    fun compassDateAndLogoFollowTheWatermarkSettings() {
        // The watermark settings are written before opening, so the screen has them when it
        // starts.
        AppSettings.setSetting("compass", true)
        AppSettings.setSetting("time_no_dot", true)
        AppSettings.setSetting("logo_overlay", false)
        val preview = open()
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.horizontalScale_parent).visibility)
        assertEquals(View.GONE, preview.findViewById<View>(R.id.iv_logo).visibility)
        val time = preview.findViewById<TextView>(R.id.tv_date_time)
        // The date text is refreshed as the clock runs; the await waits for a text shaped like
        // yyyy-MM-dd HH:mm:ss.
        link.await { time.text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) }
    }

    @Test
    fun pictureInPictureAndVisibleLightWindowsShowAndTheirExitTurnsTheSettingOff() {
        AppSettings.isPipEnabled = true
        AppSettings.isVisualPhotoEnabled = true
        // Registers a phone camera for the visible-light window to open.
        addPhoneCamera()
        val preview = open()

        val pip = preview.findViewById<View>(R.id.fl_infrared_video)
        val visible = preview.findViewById<View>(R.id.fl_visible_video)
        link.await { pip.visibility == View.VISIBLE && visible.visibility == View.VISIBLE }
        // Each window's exit button hides the window and turns off its AppSettings flag.
        pip.findViewById<View>(R.id.iv_exit).performClick()
        visible.findViewById<View>(R.id.iv_exit).performClick()
        link.await { pip.visibility == View.GONE && visible.visibility == View.GONE }
        assertFalse(AppSettings.isPipEnabled)
        assertFalse(AppSettings.isVisualPhotoEnabled)
    }

    @Test
    fun visibleLightWindowTurnedOffInSettingsIsGoneOnReturnAndBackWhenTurnedOn() {
        AppSettings.isVisualPhotoEnabled = true
        addPhoneCamera()
        val controller = launch()
        val visible = controller.get().findViewById<View>(R.id.fl_visible_video)
        link.await { visible.visibility == View.VISIBLE }

        // Turning the switch off in settings hides the window on return but leaves the preview
        // running; turning it back on shows the window again.
        switchInSettings(controller, R.id.iv_visual_photo)
        assertEquals(View.GONE, visible.visibility)
        assertFalse(controller.get().isFinishing)
        switchInSettings(controller, R.id.iv_visual_photo)
        link.await { visible.visibility == View.VISIBLE }
    }

    @Test
    fun switchingCamerasOnAPhoneWithOneKeepsTheVisibleLightWindow() {
        AppSettings.isVisualPhotoEnabled = true
        addPhoneCamera()
        val visible = open().findViewById<View>(R.id.fl_visible_video)
        link.await { visible.visibility == View.VISIBLE }
        // With only one phone camera registered, the switch button has no other camera to change
        // to, and the window must still stay visible.
        visible.findViewById<View>(R.id.iv_camera_revert).performClick()
        link.idle()
        assertEquals(View.VISIBLE, visible.visibility)
    }

    @Test
    fun unpluggingTheModuleClosesThePreview() {
        val preview = open()
        module.unplug(app)
        // The device page's part: it hears the module go and tells the screens.
        EventCenter.disconnect()
        // The screen finishes itself once it hears the disconnect, and toasts that the device was
        // detached.
        link.await { preview.isFinishing }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.mc_device_detached)))
    }

    @Test
    fun shutterPlaysTheSoundAndSavesTheVideoAreaToThePhotoFolderAndTheAlbum() {
        val players = ArrayList<ShadowMediaPlayer>()
        // The phone's sound player: the shutter sound lasts a third of a second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // Collects every MediaPlayer the screen creates, so the shutter's one player can be
        // checked.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        val preview = open()
        val thumbnail = preview.findViewById<ImageView>(R.id.civ_last_photo)
        val gallery = thumbnail.drawable

        preview.findViewById<View>(R.id.iv_take_photo).performClick()
        link.idle()
        // Exactly one player is made, for the capture sound, and it is already started when the
        // click returns.
        assertEquals(R.raw.capture, players.single().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        link.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mc_take_photo_success) }
        // The photo folder must hold exactly one file, named with 14 digits and ending in .jpg.
        val photo = PhotoPathUtils.getPhotoDir().listFiles()!!.single()
        assertTrue(photo.name, photo.name.matches(Regex("\\d{14}\\.jpg")))
        val picture = photo.inputStream().use { BitmapFactory.decodeStream(it) }
        // The picture is 720 px wide in the video's shape, so its height is 720 * videoHeight /
        // videoWidth; for example, 540 for a 256 by 192 video.
        assertEquals(720 * module.videoHeight / module.videoWidth, picture.height)
        // A byte-identical copy must also appear under Pictures/ThermalUSB with the same name.
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ThermalUSB/" + photo.name)
        assertTrue(album.readBytes().contentEquals(photo.readBytes()))
        link.await { thumbnail.drawable !== gallery }
        // The photo, wider than tall as the video is, where the square gallery icon was.
        assertTrue((thumbnail.drawable as BitmapDrawable).bitmap.run { width > height })
    }

    @Test
    fun shutterSoundTurnedOffInSettingsIsNotPlayed() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        var players = 0
        ShadowMediaPlayer.setCreateListener { _, _ -> players++ }
        val controller = launch()
        // The shutter sound is switched off in settings before the shutter is pressed; the photo
        // is still saved, but no MediaPlayer is created.
        switchInSettings(controller, R.id.iv_take_photo_sound)

        controller.get().findViewById<View>(R.id.iv_take_photo).performClick()
        link.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mc_take_photo_success) }
        assertEquals(0, players)
    }

    @Test
    fun tappingTheThumbnailOpensTheSavedPhotos() {
        open().findViewById<View>(R.id.civ_last_photo).performClick()
        // The start is recorded on the application's shadow, which is where the assertion looks
        // for it.
        assertEquals(FileManageActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun recordButtonRecordsAVideoWhileShowingTheTime() {
        val preview = startRecording().get()
        val time = preview.findViewById<TextView>(R.id.tv_record_time)
        // The timer text has to reach one second, and it can only do so while the awaits move the
        // clock forward.
        link.await { time.text == "00:00:01" }
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.ll_record_view).visibility)
        preview.findViewById<View>(R.id.iv_video_record).performClick()
        link.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mc_record_finish) }
        assertEquals(View.INVISIBLE, preview.findViewById<View>(R.id.ll_record_view).visibility)
        // Exactly one .mp4 with a 14-digit name is left in the video folder.
        val video = PhotoPathUtils.getVideoDir().listFiles()!!.single()
        assertTrue(video.name, video.name.matches(Regex("\\d{14}\\.mp4")))
        // Robolectric's muxer writes the samples as they come, with no MP4 boxes around them: at least one
        // whole picture of the video area went through the encoder into the file.
        assertTrue(video.length() >= frameSize())
    }

    @Test
    fun withoutTheMicrophoneTheRecordButtonAsksForItAndRecordsNothing() {
        val preview = open()
        // Without the microphone permission, the first tap asks for RECORD_AUDIO and for nothing
        // else.
        preview.findViewById<View>(R.id.iv_video_record).performClick()
        link.idle()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO),
            shadowOf(preview).lastRequestedPermission.requestedPermissions.toList())
        // Turned down before: the button tells why it needs the microphone.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        // Once a rationale is due, a second tap shows the microphone toast instead; nothing
        // records, and the video folder stays empty.
        preview.findViewById<View>(R.id.iv_video_record).performClick()
        link.idle()
        assertEquals(app.getString(R.string.mc_common_permission_microphone), ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, preview.findViewById<View>(R.id.ll_record_view).visibility)
        assertEquals(0, PhotoPathUtils.getVideoDir().list()!!.size)
    }

    @Test
    fun whileRecordingBackStaysAndLeavingTheScreenKeepsTheVideo() {
        val controller = startRecording()
        link.await { controller.get().findViewById<View>(R.id.ll_record_view).visibility == View.VISIBLE }
        // Back during a recording only shows a toast, and the screen does not finish.
        controller.get().onBackPressed()
        assertEquals(app.getString(R.string.mc_please_end_recording), ShadowToast.getTextOfLatestToast())
        assertFalse(controller.get().isFinishing)
        // Stopping the screen still completes the recording, so one video file appears.
        controller.pause().stop()
        link.await { PhotoPathUtils.getVideoDir().list()!!.size == 1 }
    }

    @Test
    fun aRecordingTheEncoderRefusesEndsAndBackLeaves() {
        var refused = false
        // This encoder throws when it is configured; the screen must then stop recording, hide the
        // record bar and let back leave, with no file written.
        val preview = startRecording(object : ShadowMediaCodec.CodecConfig.Codec {
            override fun process(input: ByteBuffer, output: ByteBuffer) {}
            override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                refused = true
                throw IllegalArgumentException("unsupported size")
            }
        }).get()
        link.await { refused && !preview.isRecording() }
        assertEquals(View.INVISIBLE, preview.findViewById<View>(R.id.ll_record_view).visibility)
        preview.onBackPressed()
        assertTrue(preview.isFinishing)
        assertEquals(0, PhotoPathUtils.getVideoDir().list()!!.size)
    }

    /**
     * Opens the preview with the microphone allowed and taps record. The phone's H.264 encoder here hands
     * on each frame as it is ([encoder]); the microphone gives silence as fast as it is spoken.
     */
    private fun startRecording(
        encoder: ShadowMediaCodec.CodecConfig.Codec = ShadowMediaCodec.CodecConfig.Codec { input, output -> output.put(input) },
    ): ActivityController<PreviewActivity> {
        // The permission is granted before the tap, so the record button goes straight to
        // recording.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The encoder's input and output buffers are one frame each, sized by frameSize.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(frameSize(), frameSize(), encoder))
        ShadowAudioRecord.setSourceProvider { record ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInDirectBuffer(buffer: ByteBuffer, size: Int, blocking: Boolean): Int {
                    // Sleeps for as long as the audio would take in real time, at two bytes per
                    // sample: for example, 3200 bytes at 16000 Hz sleep 3200 * 1000 / 32000 = 100
                    // ms.
                    Thread.sleep(size * 1000L / (record.sampleRate * 2))
                    return size
                }
            }
        }
        val controller = launch()
        controller.get().findViewById<View>(R.id.iv_video_record).performClick()
        return controller
    }

    /** The size of a recorded frame: the preview's 720 pixels wide and the video's shape, NV12. */
    private fun frameSize() = 720 * (720 * module.videoHeight / module.videoWidth) * 3 / 2

    /** Opens the preview from the device page and waits for its video. */
    private fun open(): PreviewActivity = launch().get()

    private fun launch(): ActivityController<PreviewActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A plain Activity plays the calling page; the intent launch starts from it is replayed
        // into the preview, so the preview gets exactly the extras launch puts there.
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        PreviewActivity.launch(page)
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(page).nextStartedActivity).setup()
        opened.add(preview)
        // Waits until the video container is fully opaque, which is the screen's sign that the
        // video is up.
        link.await { preview.get().findViewById<View>(R.id.fl_video_container).alpha == 1f }
        return preview
    }

    /** The phone's back camera, for the visible-light window. */
    private fun addPhoneCamera() {
        // A single back camera with id 0 that offers 640 by 480 output.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(640, 480)).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    }

    /** The user opens the preview's settings, taps [switch] there and goes back to the preview. */
    private fun switchInSettings(preview: ActivityController<PreviewActivity>, switch: Int) {
        // Follows Android's callback order when one activity opens another and then returns: the
        // preview pauses, settings is created and resumed, and the preview stops; after back,
        // settings pauses, the preview restarts and resumes, and settings is stopped and
        // destroyed. The preview's restart and resume code therefore runs as it would on a phone.
        preview.get().findViewById<View>(R.id.ll_right).performClick()
        preview.pause()
        val settings = Robolectric.buildActivity(USBSettingActivity::class.java, shadowOf(preview.get()).nextStartedActivity).setup()
        preview.stop()
        settings.get().findViewById<View>(switch).performClick()
        settings.get().onBackPressed()
        settings.pause()
        preview.restart().resume()
        settings.stop().destroy()
        // Lets the work posted on return run before the caller asserts.
        link.idle()
    }

    /** The item at [position] of the panel's list, laid out. */
    private fun item(preview: Activity, position: Int, list: Int = R.id.rv_content): View {
        // Idles first so the RecyclerView has bound and laid out the item.
        link.idle()
        return preview.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The user lifts the finger off [bar] where it shows [progress]. */
    private fun slide(bar: SeekBar, progress: Int) {
        // The touch x for a given progress lies inside the padding, in proportion to progress /
        // max: for example, width 500, padding 20 on each side, max 20 and progress 12 give 20 +
        // 460 * 12 / 20 = 296.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * progress / bar.max.toFloat()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same point move the thumb there and release it.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height / 2f, 0))
        }
    }

    /** Two fingers on [view], [from] apart, then [to] and [end] apart. */
    private fun pinch(view: View, from: Float, to: Float, end: Float) {
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        fun event(time: Long, action: Int, span: Float, count: Int = 2): MotionEvent {
            // The pointers sit at y 400, each span / 2 from x 400: span 200 puts them at 300 and
            // 500, and span 0 puts the lone first pointer at 400.
            val coords = Array(count) { MotionEvent.PointerCoords().apply { x = 400f + (it - 0.5f) * span; y = 400f } }
            return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 0f, 1))
        // The second finger goes down, with pointer index 1 encoded in the action's index bits.
        view.dispatchTouchEvent(event(10, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from))
        view.dispatchTouchEvent(event(20, MotionEvent.ACTION_MOVE, to))
        view.dispatchTouchEvent(event(30, MotionEvent.ACTION_MOVE, end))
    }
}
