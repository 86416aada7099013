/*
 * Passes recording-callback registration and removal straight to the given AudioRecord, with no
 * version check of its own.
 */
package audiocompat

import android.media.AudioManager.AudioRecordingCallback
import android.media.AudioRecord
import java.util.concurrent.Executor

/** AudioRecord's recording-callback calls (API 29+); both arguments of register are required. */
object AudioRecordCompat {
    /**
     * A null executor or callback throws NullPointerException here, before anything is registered.
     */
    fun registerRecordingCallback(record: AudioRecord, executor: Executor?, callback: AudioRecordingCallback?) =
        record.registerAudioRecordingCallback(executor!!, callback!!)

    fun unregisterRecordingCallback(record: AudioRecord, callback: AudioRecordingCallback) =
        record.unregisterAudioRecordingCallback(callback)
}
