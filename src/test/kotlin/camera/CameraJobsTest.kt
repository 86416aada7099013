/*
 * Drives camera, recorder and surface jobs through DispatchRunnable and TaskRunnable and checks
 * the state each one leaves behind. Work runs on a direct executor, so each outcome is visible as
 * soon as run returns. Future-based steps are observed through CallbackToFutureAdapter futures
 * whose completers are handed to the job, and failures surface as ExecutionException carrying the
 * original cause. Camera2 result objects are created without constructors, so callback forwarding
 * can be checked by identity.
 */
package camera

import android.hardware.camera2.*
import android.view.View
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.MutableLiveData
import app.concurrent.ThreadPool
import app.dispatch.*
import app.tasks.TaskRunnable
import app.webview.PigeonHandler
import capture.CaptureCallbackWrapper
import cameraimpl.*
import channel.ReplyChannel
import channels.MessageChannel
import channels.ValueHolder
import codecs.DefaultApiCodec
import com.google.common.util.concurrent.*
import control.ControlRequest
import encoder.VideoEncoder
import io.flutter.embedding.engine.dart.DartMessenger
import options.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication as app
import provider.CameraProviderHandle
import recording.*
import web.InstanceManager
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicBoolean
import sun.misc.Unsafe

@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {
    private val direct = Executor { it.run() }
    private fun task(a: Any?, id: Int, b: Any?, c: Any?) = runCatching { TaskRunnable(a, id, b, c).run() }.exceptionOrNull()

    /**
     * getFuture runs its lambda synchronously, so completer is set before DispatchRunnable
     * receives it. Kind 7 wraps the target in ControlRequest and any other kind in OptionsRequest,
     * and iso mapped to kind shows which run wrote the settings.
     */
    private fun runOptions(kind: Int, target: OptionsTarget, config: RequestConfig): Future<*> {
        var completer: Any? = null
        val future = CallbackToFutureAdapter.getFuture<Any?> { completer = it; null }
        DispatchRunnable(kind, if (kind == 7) ControlRequest(target) else OptionsRequest(target), config, mapOf("iso" to kind), completer).run()
        return future
    }

    @Test
    fun captureOptions() {
        for (kind in listOf(7, 9)) {
            val config = RequestConfig()
            // A successful apply completes the future with null and copies iso into the config, so
            // for kind 9 the setting reads 9.
            assertNull(runOptions(kind, CaptureOptions(), config).get())
            assertEquals(kind, config.settings["iso"])
            // A target lambda that throws must fail the future rather than escape run.
            val failed = runOptions(kind, { _, _ -> error("no") }, config)
            assertEquals("no", assertThrows(ExecutionException::class.java) { failed.get() }.cause!!.message)
        }
    }

    @Test
    fun captureForwarded() {
        val seen = ArrayList<Any>()
        val cb = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(s: CameraCaptureSession, r: CaptureRequest, t: TotalCaptureResult) { seen += t }
            override fun onCaptureProgressed(s: CameraCaptureSession, r: CaptureRequest, p: CaptureResult) { seen += p }
            override fun onCaptureFailed(s: CameraCaptureSession, r: CaptureRequest, f: CaptureFailure) { seen += f }
        }
        // Reads the JDK's singleton field reflectively. allocateInstance builds objects without
        // running any constructor, so these camera2 classes need no real arguments.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        fun blank(name: String) = unsafe.allocateInstance(Class.forName("android.hardware.camera2.$name"))
        val s = blank("impl.CameraCaptureSessionImpl") as CameraCaptureSession
        val r = blank("CaptureRequest") as CaptureRequest
        val events = listOf(blank("TotalCaptureResult"), blank("CaptureResult"), blank("CaptureFailure"))
        CaptureCallbackWrapper(direct, cb).run {
            onCaptureCompleted(s, r, events[0] as TotalCaptureResult)
            onCaptureProgressed(s, r, events[1] as CaptureResult)
            onCaptureFailed(s, r, events[2] as CaptureFailure)
        }
        assertEquals(events, seen)
    }

    @Test
    fun cameraProvider() {
        val messenger = DartMessenger()
        val registry = InstanceManager()
        val toDart = ArrayList<Any?>()
        // Records each message sent on Dart's create channel, decoded with the same codec the host
        // uses.
        messenger.setDartHandler("dev.flutter.pigeon.ProcessCameraProviderFlutterApi.create") { toDart += DefaultApiCodec().decodeMessage(it); null }
        val replies = ArrayList<Any?>()
        val result = object : ReplyChannel {
            override fun success(result: Any?) { replies += result }
            override fun error(error: Throwable?) { replies += error }
        }
        val api = MessageChannel(messenger, "host", DefaultApiCodec(), registry)
        val provider = CameraProviderHandle()
        // Resolving the same provider twice must announce it to Dart once but reply with its id
        // both times.
        repeat(2) { TaskRunnable(api, 4, Futures.immediateFuture(provider), result).run() }
        TaskRunnable(api, 4, Futures.immediateFailedFuture<Any>(Exception("none")), result).run()
        val id = registry.getIdentifier(provider)
        assertEquals(listOf(listOf(id)), toDart)
        assertEquals(listOf(id, id), replies.take(2))
        // A failed provider future reaches the reply channel's error as an ExecutionException
        // wrapping the original exception.
        assertEquals("none", (replies[2] as ExecutionException).cause!!.message)
    }

    @Test
    fun newSurfaceRequest() {
        val rec = VideoRecorder(direct)
        val old = SurfaceRequestHandle().also { rec.latestSurfaceRequest = it }
        val req = SurfaceRequestHandle()
        TaskRunnable(rec, 17, req, SourceTimebase.UPTIME).run()
        // The replaced request's surface future fails once a newer request takes over.
        assertThrows(ExecutionException::class.java) { old.surface.get() }
        assertSame(req, rec.latestSurfaceRequest)
        assertTrue(req.isServiced() && rec.videoSourceTimebase == SourceTimebase.UPTIME)
    }

    @Test
    fun encoderSession() {
        val rec = VideoRecorder(direct)
        fun configure(r: SurfaceRequestHandle) = TaskRunnable(RecorderSurfaceHandler(rec), 18, r, null).run()
        val req = SurfaceRequestHandle()
        configure(req)
        val session = rec.encoderSession
        // Configuring with a fresh request leaves the session in state 4, servicing that request
        // with the recorder's encoder, while its release and close futures stay pending.
        assertEquals(4, session.state)
        assertTrue(req === session.surfaceRequest && req.isServiced())
        assertSame(session.videoEncoder, rec.videoEncoder)
        assertFalse(session.releasedFuture!!.isDone || session.closedFuture!!.isDone)
        // A request that will not provide a surface leaves the current session in place.
        configure(SurfaceRequestHandle().apply { willNotProvideSurface() })
        assertSame(session, rec.encoderSession)
        session.state = 6
        // In state 6 the recorder refuses to configure again.
        assertThrows(IllegalStateException::class.java) { rec.configureInternal(SurfaceRequestHandle(), null, false) }
        session.state = 4
        val next = SurfaceRequestHandle()
        rec.sequentialExecutor.execute(TaskRunnable(rec, 17, next, SourceTimebase.UPTIME))
        assertTrue(next === rec.latestSurfaceRequest && next.isServiced())
    }

    @Test
    fun encoderAfterStop() {
        val seen = ArrayList<Int>()
        fun stop(state: Int, signalled: Boolean) = VideoEncoder(RecordingSpec(), null).apply {
            start()
            setState(state)
            stopSignalled = signalled
            TaskRunnable(this, 28, arrayListOf<Any>(), Runnable { seen += this.state }).run()
        }
        // From state 7 with no stop signal the encoder flushes and ends in 9. From 6 with the
        // signal it ends in 3 without flushing. From 8 it ends in 1.
        stop(7, false).run { assertTrue(flushedAfterStop); assertEquals(9, state) }
        stop(6, true).run { assertFalse(flushedAfterStop); assertEquals(3, state) }
        assertEquals(1, stop(8, false).state)
        // The runnable saw the states that were set before each job (7, 6 and 8), not the
        // resulting ones.
        assertEquals(listOf(7, 6, 8), seen)
    }

    @Test fun t3SwapsObserver() {
        val data = MutableLiveData().apply { value = 1 }
        val (old, new) = List(2) { mutableListOf<Any?>() }
        // Variant 3 moves observation from the old observer to the new one. The new one gets the
        // current value 1 at once and then 2, while the old one keeps only 1.
        task(ValueHolder(data), 3, StateObserver { old += it }.also(data::observeForever), StateObserver { new += it })
        data.value = 2
        assertEquals(listOf(listOf(1), listOf(1, 2)), listOf(old, new))
    }

    @Test fun t19CancelsListener() {
        val l = FrameUpdateListener {}
        val node = SurfaceNodeImpl().apply { output.listeners += l; pendingListeners += l }
        val flag = AtomicBoolean()
        task(flag, 19, node, l)
        // Cancelling sets the flag and removes the listener from both the output listeners and the
        // pending list.
        assertTrue(flag.get() && node.output.listeners.isEmpty() && node.pendingListeners.isEmpty())
        // When run off the main thread, the same job fails with IllegalStateException.
        assertTrue(FutureTask { task(flag, 19, node, l) }.also { Thread(it).start() }.get() is IllegalStateException)
    }

    @Test fun attachSurface() {
        val req = SurfaceRequest(View(app()))
        PigeonHandler(0).attachSurface(req)
        val surface = req.surface!!
        assertTrue(surface.isValid)
        req.release()
        FutureTask {}.also(ThreadPool.executor()::execute).get()
        // The surface becomes invalid only after an empty task run on ThreadPool.executor() has
        // completed.
        assertFalse(surface.isValid)
    }
}
