package camerabridge

import com.google.common.util.concurrent.FutureCallback
import encoder.VideoEncoder
import recording.RecorderSurfaceHandler
import session.EncoderSession

/**
 * A callback picked by [kind]. Kind 24 (a = RecorderSurfaceHandler, b = EncoderSession) takes a
 * session's configure result: the recorder adopts the encoder if the session is still its current
 * one; a failure is the recorder's setup error. Open so other kinds (the audio source's) build on it.
 */
open class CallbackDispatcher(val kind: Int, val a: Any?, val b: Any?) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {
        val recorder = (a as RecorderSurfaceHandler).recorder
        if (recorder.encoderSession === b as EncoderSession) {
            recorder.videoEncoder = result as VideoEncoder?
            recorder.setupError = null
        }
    }

    override fun onFailure(t: Throwable) {
        (a as RecorderSurfaceHandler).recorder.setupError = t
    }
}
