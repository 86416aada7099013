/*
 * Moves camera capture callbacks onto a chosen executor instead of running them where the camera
 * calls them. Each override packs this wrapper, the session, the request and the event's payload
 * into a DispatchRunnable and queues it; only the kind number tells the runnable which event it
 * holds.
 */
package capture

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import app.dispatch.DispatchRunnable
import java.util.concurrent.Executor

/**
 * Hands each completed, progressed or failed capture on to [callback] (which must be a
 * CaptureCallback) on [executor], through DispatchRunnable kinds 22 to 24.
 */
class CaptureCallbackWrapper(val executor: Executor, val callback: Any) : CameraCaptureSession.CaptureCallback() {
    /**
     * Kind 22 carries the full TotalCaptureResult.
     */
    override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) =
        executor.execute(DispatchRunnable(22, this, session, request, result))

    /**
     * Kind 23 carries a partial CaptureResult; several may come before one completion.
     */
    override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) =
        executor.execute(DispatchRunnable(23, this, session, request, partialResult))

    override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) =
        executor.execute(DispatchRunnable(24, this, session, request, failure))
}
