package record

import android.app.Activity
import com.bralatro.base.event.RecordErrorEvent
import org.greenrobot.eventbus.EventBus

/**
 * The preview's video recorder: frames of the given size in, a video file at the given path out.
 * The encoder is not written yet, so start() reports a recording error and nothing is recorded.
 */
class MPRecord(private val activity: Activity) {
    private var width = 0
    private var height = 0

    @Volatile
    private var recording = false

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun isRecording(): Boolean = recording

    fun start(path: String) {
        EventBus.getDefault().post(RecordErrorEvent("video recording is not available: $path"))
    }

    fun stop() {
        recording = false
    }

    fun writeFrame(frame: ByteArray) {
    }
}
