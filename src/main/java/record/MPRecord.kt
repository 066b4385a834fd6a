/*
 * Records on a thread of its own that holds the encoders, the microphone and the muxer, while the
 * preview thread only hands frames in through writeFrame. setSize must be called before start,
 * because the video format is built from it. On each pass the loop feeds the queued frames and one
 * microphone read to the encoders, then drains both into the muxer. The muxer starts only once
 * both encoders have reported their formats. stop only clears the flag; the thread then sends end
 * of stream, finishes and copies the file, and posts its event.
 */
package record

import android.app.Activity
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaRecorder
import com.bralatro.base.event.RecordEndEvent
import com.bralatro.base.event.RecordErrorEvent
import com.bralatro.base.event.RecordStartEvent
import org.greenrobot.eventbus.EventBus
import util.PhotoPathUtils
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.ArrayBlockingQueue
import kotlin.concurrent.thread

/**
 * The preview's video recorder: the frames it is given (NV12, of the size set) and the microphone go
 * through the phone's H.264 and AAC encoders into an MP4 file at the given path. When it stops, the file
 * moves to the app's video folder under the same name and RecordEndEvent tells the screen; a recording
 * that fails leaves no file and posts RecordErrorEvent.
 */
class MPRecord(private val activity: Activity) {
    private var width = 0
    private var height = 0

    /**
     * Written by start, stop and the recorder thread and read by the preview thread, so it is
     * volatile.
     */
    @Volatile
    private var recording = false
    private var startNanos = 0L
    /** Frames with their time in microseconds, waiting for the encoder; the newest give way when it lags. */
    private val frames = ArrayBlockingQueue<Pair<ByteArray, Long>>(4)

    private lateinit var muxer: MediaMuxer
    private var muxing = false

    /** One encoder and the muxer's track it fills (-1 until the encoder tells its format). */
    private class Track(format: MediaFormat) {
        val codec: MediaCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        var index = -1
        var ended = false

        init {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
        }
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun isRecording(): Boolean = recording

    /** Starts recording into [path] on a thread of its own and tells the screen (RecordStartEvent). */
    fun start(path: String) {
        // Set before recording turns on, so the first frames accepted get times measured from this
        // start.
        startNanos = System.nanoTime()
        recording = true
        thread(name = "MPRecord") { record(path) }
        EventBus.getDefault().post(RecordStartEvent())
    }

    /** Ends the recording; the file is finished on the recorder's thread. */
    fun stop() {
        recording = false
    }

    /** A frame shown now; frames are taken only while recording. */
    fun writeFrame(frame: ByteArray) {
        // Times are microseconds since start, so a frame 40 ms in is stamped 40,000. When four
        // frames are already waiting, offer drops this one instead of blocking the preview.
        if (recording) frames.offer(frame to (System.nanoTime() - startNanos) / 1000)
    }

    private fun record(path: String) {
        val tracks = ArrayList<Track>()
        var microphone: AudioRecord? = null
        val failure = try {
            // The encoders join tracks only after they have started, so finally releases only
            // encoders that were fully made.
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val video = Track(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                // Four bits per pixel per second; for example, 1280×720 gives 3,686,400 bit/s.
                setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4)
                setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
                // This asks for a key frame every second.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }).also { tracks.add(it) }
            val audio = Track(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_BIT_RATE, 64_000)
            }).also { tracks.add(it) }
            val mic = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2)
            microphone = mic
            mic.startRecording()
            var samples = 0L
            // The microphone's reads take as long as the sound they return, which paces the loop.
            while (recording) {
                // Takes every waiting frame until poll returns null. Each frame becomes one
                // encoder input stamped with its capture time.
                generateSequence { frames.poll() }.forEach { (frame, us) ->
                    queue(video, us, 0) { it.put(frame); frame.size }
                }
                // Audio time comes from the samples read so far. 16-bit mono uses two bytes per
                // sample, so 88,200 bytes are 44,100 samples and are stamped 1,000,000 µs. A
                // failed read, which returns a negative number, counts as zero bytes.
                queue(audio, samples * 1_000_000 / SAMPLE_RATE, 0) { buffer ->
                    mic.read(buffer, buffer.capacity()).coerceAtLeast(0).also { samples += it / 2 }
                }
                // Drains that do not block keep the encoders' outputs flowing while the loop runs.
                tracks.forEach { drain(it, tracks, false) }
            }
            // Each encoder gets end of stream as an empty buffer: video stamped with the current
            // time, audio with the sample count.
            queue(video, (System.nanoTime() - startNanos) / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM) { 0 }
            queue(audio, samples * 1_000_000 / SAMPLE_RATE, MediaCodec.BUFFER_FLAG_END_OF_STREAM) { 0 }
            // With end set, each drain waits up to a second for its encoder's last output.
            tracks.forEach { drain(it, tracks, true) }
            // If either encoder never reported a format, the muxer never started. The exception
            // then carries this message into RecordErrorEvent.
            check(muxing) { "the encoders gave no picture or sound" }
            muxer.stop()
            // The finished file is copied into the video folder, replacing any file of the same
            // name. The finally block then deletes the original, so nothing is left at path on
            // either success or failure.
            File(path).copyTo(File(PhotoPathUtils.getVideoDir(), File(path).name), overwrite = true)
            null
        } catch (e: Exception) {
            e
        } finally {
            microphone?.release()
            tracks.forEach { it.codec.release() }
            // The muxer does not exist if its constructor threw.
            if (this::muxer.isInitialized) muxer.release()
            File(path).delete()
        }
        // Cleared here as well, so isRecording reads false after a failure ends the loop without
        // stop.
        recording = false
        EventBus.getDefault().post(if (failure == null) RecordEndEvent() else RecordErrorEvent(failure.message))
    }

    /** Hands the encoder of [track] an input buffer that [fill] fills, with its time and [flags]. */
    private fun queue(track: Track, us: Long, flags: Int, fill: (ByteBuffer) -> Int) {
        // Waits at most 10 ms. With no free input buffer the call returns without calling fill, so
        // that frame or read is not handed over on this pass.
        val index = track.codec.dequeueInputBuffer(TIMEOUT_US)
        if (index < 0) return
        val buffer = track.codec.getInputBuffer(index)!!
        buffer.clear()
        track.codec.queueInputBuffer(index, 0, fill(buffer), us, flags)
    }

    /**
     * Moves what the encoder of [track] has made into the muxer, which starts once every track has its
     * format; until then a track's samples wait in its encoder. With [end], it waits for the encoder's end
     * of stream, for a second at most.
     */
    private fun drain(track: Track, tracks: List<Track>, end: Boolean) {
        val info = MediaCodec.BufferInfo()
        var waits = 0
        // A track keeps draining while it has no format yet, so that it can get one, and again
        // once the muxer runs. A track that has a format but is waiting for the other one stops
        // here, and its output stays inside the encoder.
        while (!track.ended && (track.index < 0 || muxing)) {
            val index = track.codec.dequeueOutputBuffer(info, if (end) TIMEOUT_US else 0)
            when {
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // Both tracks must be added before start, because MediaMuxer takes no new
                    // tracks after it starts.
                    track.index = muxer.addTrack(track.codec.outputFormat)
                    if (tracks.all { it.index >= 0 }) {
                        muxer.start()
                        muxing = true
                    }
                }
                index >= 0 -> {
                    // Codec config buffers are skipped because the format passed to addTrack
                    // already holds them; empty buffers are skipped too.
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                        muxer.writeSampleData(track.index, track.codec.getOutputBuffer(index)!!, info)
                    }
                    track.codec.releaseOutputBuffer(index, false)
                    track.ended = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                }
                // Other codes, such as try-again, end a plain drain at once. At the end, each one
                // costs one 10 ms wait, and after 100 of them the drain ends at one second.
                !end || ++waits * TIMEOUT_US >= 1_000_000 -> return
            }
        }
    }

    private companion object {
        const val FRAME_RATE = 25
        const val SAMPLE_RATE = 44_100
        const val TIMEOUT_US = 10_000L
    }
}
