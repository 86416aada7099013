/*
 * Checks audio-source and encoder jobs run through TaskRunnable, and futures completed through
 * PigeonMessageHandler completers. The task helper runs one job and returns whatever it threw, or
 * null, so tests can assert on failures without try blocks. The direct executor runs work on the
 * calling thread, which makes every callback synchronous.
 */
package audio

import android.media.*
import android.media.MediaRecorder.AudioSource.MIC
import androidx.concurrent.futures.CallbackToFutureAdapter.getFuture
import app.tasks.TaskRunnable
import camerabridge.CallbackDispatcher
import cameraimpl.*
import encoder.*
import executors.OrderedExecutor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication as app
import org.robolectric.Shadows.shadowOf
import recording.*
import surface.*
import webview.pigeon.PigeonMessageHandler
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class AudioJobsTest {
    private val direct = Executor { it.run() }
    // Builds an AudioRecord from the microphone at 8000 Hz with a 1024-byte buffer.
    private fun stream() = AudioStream(AudioRecord(MIC, 8000, 16, 2, 1024))
    private fun task(a: Any?, id: Int, b: Any?, c: Any?) = runCatching { TaskRunnable(a, id, b, c).run() }.exceptionOrNull()

    @Test fun t22SetsCallbackWhenConfigured() {
        val src = AudioSourceRelease(direct, stream())
        val args = listOf(OrderedExecutor(direct), CallbackDispatcher(24, null, null))
        task(src, 22, args[0], args[1])
        assertEquals(args, listOf(src.callbackExecutor, src.callback))
        src.state = 2
        // Once the state is set to 2, the same job fails with an AssertionError instead of storing
        // the callback.
        assertTrue(task(src, 22, null, null) is AssertionError)
    }

    @Test fun t23SetsAndReRegisters() {
        val h = AudioStreamHolder(stream())
        val s = h.stream
        var heard: Boolean? = null
        // Registering again throws unless unregistered first.
        repeat(2) { assertNull(task(h, 23, StreamCallback { heard = it }, OrderedExecutor(direct))) }
        val am = shadowOf(app().getSystemService(AudioManager::class.java))
        // Simulates a configuration change for this record's own session id, and the listener is
        // expected to receive false.
        s.recordingCallback!!.onRecordingConfigChanged(listOf(am.createActiveRecordingConfiguration(s.audioRecord.audioSessionId, MIC, "p")))
        assertEquals(false, heard)
        // Clearing only unregisters; a later callback then registers anew.
        assertNull(task(h, 23, null, null))
        assertNull(task(h, 23, StreamCallback { }, OrderedExecutor(direct)))
        s.started.set(true)
        // Once the stream is marked started, clearing the callback throws IllegalStateException.
        assertTrue(task(h, 23, null, null) is IllegalStateException)
    }

    @Test fun t27FailureReachesEvents() {
        var got: Exception? = null
        val cause = Error()
        TaskRunnable(EncoderEvents { got = it }, 5, "bad", cause).run()
        // Variant 5 wraps the text and the cause into one exception and delivers it to the events
        // listener.
        assertEquals(listOf("bad", cause), listOf(got!!.message, got.cause))
    }

    @Test fun elsePostsCurrentValue() {
        val reg = ObserverRegistry("on")
        var got: Any? = null
        val l = StateListener { got = it }
        task(reg, -1, l, direct)
        // Registering maps the listener to its executor and immediately posts the current value,
        // on, to it.
        assertEquals(direct, reg.observers[l])
        assertEquals("on", got)
    }

    @Test fun attachCompleter() {
        val out = SurfaceOutputHolder()
        val fut = SettableFutureHolder()
        val f = listOf(getFuture(PigeonMessageHandler(out, 2)), getFuture(PigeonMessageHandler(fut, 1)))
        // The output's future stays pending until close completes it with null.
        assertFalse(f[0].isDone)
        out.close()
        fut.set(7)
        assertEquals(listOf(null, 7), f.map { it.get() })
        val src = AudioSourceRelease(direct, stream())
        assertNull(getFuture(PigeonMessageHandler(src, 0)).get())
        // Completing the release future leaves the source in state 3 and its AudioRecord reporting
        // STATE_UNINITIALIZED.
        assertEquals(listOf(3, AudioRecord.STATE_UNINITIALIZED), listOf(src.state, src.stream.audioRecord.state))
    }
}
