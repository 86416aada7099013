package recording

import app.tasks.TaskRunnable
import camera.SurfaceRequestHandle
import cameraimpl.SourceTimebase
import encoder.VideoEncoder
import executors.OrderedExecutor
import session.EncoderSession
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/** Records video from the camera; its work runs in order on [sequentialExecutor]. */
class VideoRecorder(
    val executor: Executor,
    val encoderFactory: (RecordingSpec, SourceTimebase?) -> VideoEncoder = ::VideoEncoder,
) {
    val sequentialExecutor: Executor = OrderedExecutor(executor)
    /** The recording's video settings, as set by the app. */
    val mediaSpecSource = AtomicReference<RecordingSpec?>(RecordingSpec())
    /** The camera's default video settings, used when no media spec is set. */
    var encoderProfiles: RecordingSpec? = null
    var latestSurfaceRequest: SurfaceRequestHandle? = null
    var videoSourceTimebase: SourceTimebase? = null
    var encoderSession = EncoderSession(encoderFactory, sequentialExecutor, executor)
    /** The configured encoder; null until a session configures one. */
    var videoEncoder: VideoEncoder? = null
    /** Why the last encoder setup failed, if it did. */
    var setupError: Throwable? = null

    /** Sets up the video encoder for [request] on the sequential executor (TaskRunnable 18). */
    fun configureInternal(request: SurfaceRequestHandle?, timebase: SourceTimebase?, enableStreamInfoUpdate: Boolean) {
        if (request != null) sequentialExecutor.execute(TaskRunnable(RecorderSurfaceHandler(this), 18, request, timebase))
    }

    companion object {
        fun currentValue(source: AtomicReference<*>): Any? = source.get()
    }
}

/** The recorder's side of a surface request. */
class RecorderSurfaceHandler(val recorder: VideoRecorder)
