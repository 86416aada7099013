package session

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import camera.SurfaceRequestHandle
import cameraimpl.SourceTimebase
import com.google.common.util.concurrent.ListenableFuture
import encoder.VideoEncoder
import media.StateNames
import recording.RecordingSpec
import java.util.concurrent.Executor

/**
 * One video encoder's life for a surface request. States (raw): 1 NOT_INITIALIZED,
 * 2 INITIALIZING, 3 PENDING_RELEASE, 4 READY, 5 RELEASED.
 */
class EncoderSession(
    val encoderFactory: (RecordingSpec, SourceTimebase?) -> VideoEncoder,
    val sequentialExecutor: Executor,
    val executor: Executor,
) {
    var state = 1
    var surfaceRequest: SurfaceRequestHandle? = null
    var videoEncoder: VideoEncoder? = null
    var releasedFuture: ListenableFuture<*>? = null
    var closedFuture: ListenableFuture<*>? = null
    var releasedCompleter: Completer<Any?>? = null
    var closedCompleter: Completer<Any?>? = null

    /** Ends the session now: releases the encoder and completes the closed and released futures. */
    fun terminateNow() {
        if (state == 5) return
        state = 5
        surfaceRequest = null
        closedCompleter?.set(videoEncoder)
        videoEncoder?.releaseInternal()
        releasedCompleter?.set(null)
    }

    override fun toString() = "VideoEncoderSession@" + Integer.toHexString(hashCode()) + " " + StateNames.describe(state)
}
