package recording

import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.SurfaceRequestHandle
import cameraimpl.SourceTimebase
import encoder.SurfaceEncoderInput
import session.EncoderSession

/** Keeps the session's released (kind 0) or ready-to-release (kind 1) completer. */
class SessionFutureResolver(val session: EncoderSession, val kind: Int) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? =
        if (kind == 0) {
            session.releasedCompleter = completer
            "ReleasedFuture $session"
        } else {
            session.closedCompleter = completer
            "ReadyToReleaseFuture $session"
        }
}

/**
 * Configures the session's encoder: creates it with the factory, gives its input Surface to the
 * request and completes with the encoder (null if the request was serviced meanwhile). A factory
 * failure fails the future.
 */
class SessionConfigurer(
    val session: EncoderSession,
    val request: SurfaceRequestHandle,
    val timebase: SourceTimebase?,
    val profiles: RecordingSpec?,
    val mediaSpec: RecordingSpec?,
) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val encoder = session.encoderFactory(mediaSpec ?: profiles ?: RecordingSpec(), timebase)
        session.videoEncoder = encoder
        if (request.isServiced()) {
            completer.set(null)
        } else {
            request.provideSurface((encoder.input as SurfaceEncoderInput).surface)
            session.state = 4
            completer.set(encoder)
        }
        return "ConfigureEncoderFuture $session"
    }
}
