package encoder

import android.media.MediaCodec
import android.view.Surface
import cameraimpl.SourceTimebase
import logging.AppLogger
import recording.RecordingSpec

/** An encoder fed through a Surface: [surface] is the codec's input surface. */
class SurfaceEncoderInput(val surface: Surface?)

/**
 * A video encoder over a MediaCodec configured from [spec]. States (raw): 1 CONFIGURED, 2 STARTED,
 * 3 PAUSED, 4 STOPPING, 5 PENDING_START, 6 PENDING_START_PAUSED, 7 PENDING_RELEASE, 8 ERROR,
 * 9 RELEASED.
 */
class VideoEncoder(spec: RecordingSpec, val timebase: SourceTimebase?) {
    val tag = "VideoEncoder"
    private val format = spec.format()
    val mediaCodec: MediaCodec = MediaCodec.createEncoderByType(spec.mime)
    val input: Any
    var state = 1
        private set
    /** Whether end of stream was signalled to the codec before it stopped. */
    var stopSignalled = false
    /** Whether the codec was flushed, not stopped, after the last stop. */
    var flushedAfterStop = false

    init {
        configure()
        input = SurfaceEncoderInput(mediaCodec.createInputSurface())
    }

    private fun configure() = mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

    fun setState(newState: Int) {
        AppLogger.debug(tag, "Transitioning encoder internal state: $state --> $newState")
        state = newState
    }

    fun start() {
        mediaCodec.start()
        flushedAfterStop = false
        setState(2)
    }

    fun pause() = setState(3)

    /** Returns the codec to its configured state. */
    fun reset() {
        mediaCodec.reset()
        configure()
    }

    fun releaseInternal() {
        if (flushedAfterStop) mediaCodec.stop()
        mediaCodec.release()
        setState(9)
    }
}
