package camerabridge

import com.google.common.util.concurrent.FutureCallback
import encoder.VideoEncoder
import recording.RecorderSurfaceHandler
import session.EncoderSession

/**
 * A callback picked by [kind]. Kind 24 ([first] a RecorderSurfaceHandler, [second] an
 * EncoderSession) takes a session's configure result: the recorder adopts the encoder if the
 * session is still its current one; a failure is the recorder's setup error. Open so other kinds
 * (the audio source's) build on it.
 */
open class CallbackDispatcher(val kind: Int, val first: Any?, val second: Any?) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {
        val recorder = (first as RecorderSurfaceHandler).recorder
        if (recorder.encoderSession === second as EncoderSession) {
            recorder.videoEncoder = result as VideoEncoder?
            recorder.setupError = null
        }
    }

    override fun onFailure(t: Throwable) {
        (first as RecorderSurfaceHandler).recorder.setupError = t
    }
}
