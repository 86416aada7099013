package audio

import audiocompat.AudioRecordCompat
import android.media.AudioRecord
import recording.StreamCallback
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** An audio stream over [audioRecord]; [callback] hears of silencing on [callbackExecutor]. */
class AudioStream(val audioRecord: AudioRecord) {
    val started = AtomicBoolean()
    private val released = AtomicBoolean()
    var callback: StreamCallback? = null
    var callbackExecutor: Executor? = null
    var recordingCallback: RecordingCallback? = null

    fun checkNotReleased() = check(!released.get()) { "AudioStream has been released." }

    /** Unregisters the recording callback and releases the record (which stops it); once only. */
    fun release() {
        if (released.getAndSet(true)) return
        recordingCallback?.let { AudioRecordCompat.unregisterRecordingCallback(audioRecord, it) }
        audioRecord.release()
    }
}

/** Holds the stream whose callback TaskRunnable 23 sets. */
class AudioStreamHolder(val stream: AudioStream)
