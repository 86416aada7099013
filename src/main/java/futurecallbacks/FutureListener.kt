package futurecallbacks

import com.google.common.util.concurrent.FutureCallback
import logging.AppLogger
import session.EncoderSession

/** Watches a session's configure future (variant 28): a failure terminates the session. */
class FutureListener(val session: EncoderSession, val variant: Int) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {}

    override fun onFailure(t: Throwable) {
        AppLogger.warn("VideoEncoderSession", "VideoEncoder configuration failed. $t")
        session.terminateNow()
    }
}
