/*
 * Robolectric tests cover media jobs: event dispatch to a MediaSourceEventListener, a player queue
 * update into PeriodQueueTracker, extractor choice by number, and samples handed to targets
 * through PigeonMessageHandler. The listener and the buffer both record into got. periods reads
 * the tracker in a fixed order for comparison.
 */
package media

import android.os.Parcel
import android.widget.*
import app.dispatch.DispatchRunnable
import app.tasks.TaskRunnable
import app.webview.PigeonHandler
import callbacks.ResultCallback
import com.google.android.exoplayer2.source.*
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import mapping.FutureMapper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import playback.*
import playbackstats.PeriodQueueTracker
import result.CompletionEvent
import samples.*
import webview.pigeon.PigeonMessageHandler as PMH

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val a = MediaPeriodId("a")
    private val b = MediaPeriodId("b")
    private val load = MediaLoadData()
    private val got = ArrayList<Any?>()
    private val listener = MediaSourceEventListener { w, p, d -> got.addAll(listOf(w, p, d)) }
    private val tracker = PeriodQueueTracker()
    /**
     * Records only the first argument, which the sample tests expect to be the sample's time.
     */
    private val buffer = SampleBuffer { t, _ -> got += t }

    /**
     * Runs task 26 with an engine over periods a and b at index 1, the shared tracker, and a
     * builder filled from queue; r is expected to become the reading period.
     */
    private fun t26(vararg queue: MediaPeriodId) = TaskRunnable(
        PlayerQueueUpdater(PlayerQueueUpdater.Collector(PlayerEngine(listOf("a", "b"), 1), tracker)),
        26, ImmutableList.builder<MediaPeriodId>().add(*queue), MediaPeriodId("r"),
    ).run()

    @Test fun d16() {
        DispatchRunnable(16, MediaSourceEventListener.EventDispatcher(3), listener, a, load).run()
        assertEquals(listOf(3, a, load), got)
    }

    @Test fun d19() {
        val d = MediaSourceEventListener.EventDispatcher(1)
        // The window index changes after the runnable is built and the listener still gets 5, so
        // job 19 reads it when run.
        DispatchRunnable(19, d, listener, a, load).also { d.windowIndex = 5 }.run()
        assertEquals(listOf(5, a, load), got)
    }

    private fun periods() = tracker.run { listOf(queue, playingPeriod, readingPeriod, currentPeriod, timelines.keys) }

    @Test fun t26Queue() {
        t26(a, b)
        assertEquals(listOf(listOf(a, b), a, MediaPeriodId("r"), b, setOf(a, b)), periods())
    }

    @Test fun t26EmptyQueueAndCurrentSet() {
        tracker.playingPeriod = b
        // With an empty queue, the reading period stays null and the preset playing period b is
        // kept. Current comes from the engine's index 1, which is b. A current period already set,
        // as a below, is not overwritten.
        t26()
        assertEquals(listOf(listOf<MediaPeriodId>(), b, null, b, setOf(b)), periods())
        tracker.currentPeriod = a
        t26(b)
        assertEquals(a, tracker.currentPeriod)
    }

    @Test fun createExtractors() {
        assertEquals(
            listOf("video/mp2t", "audio/mpeg", "video/mp4", "application/octet-stream"),
            listOf(0, 1, 17, 5).map { PigeonHandler(it).createExtractors().single().mimeType },
        )
    }

    @Test fun acceptK16() {
        buffer.startTimeUs = 10
        // The sample at start time 10 is stored as a Parcel holding 7 as a long and then the item
        // list, and its time goes to the callback.
        PMH(buffer, 16).accept(SampleInfo(10, 7, listOf("hi")))
        val bytes = buffer.samples.single().data
        val parcel = Parcel.obtain().apply { unmarshall(bytes, 0, bytes.size); setDataPosition(0) }
        assertEquals(listOf(10L, 7L, listOf("hi")), got + parcel.readLong() + listOf(parcel.readArrayList(null)))
    }

    @Test fun acceptK16UnsetAndBeforeStart() {
        // Both samples are stored, but only -5, taken while startTimeUs was unset, is expected to
        // reach the callback; 9 comes before the start of 10.
        PMH(buffer, 16).accept(SampleInfo(-5, 1, listOf(1)))
        buffer.startTimeUs = 10
        PMH(buffer, 16).accept(SampleInfo(9, 1, listOf(2)))
        assertEquals(listOf(2, listOf(-5L)), listOf(buffer.samples.size, got))
    }

    @Test fun acceptCollects() {
        // Kind 0 adds the SampleInfo itself to the builder, so its items list is the same
        // instance.
        val builder = ImmutableList.builder<SampleInfo>().also { PMH(it, 0).accept(SampleInfo(1, 2, got)) }
        assertSame(got, builder.build().single().items)
    }

    @Test fun apply() {
        assertEquals(6, PMH(FutureMapper { Futures.immediateFuture(it as Int * 2) }, 0).apply(3).get())
    }

    @Test fun onResult() {
        val event = CompletionEvent()
        PMH(ResultCallback { got += it }, 0).onResult(event)
        assertEquals(listOf(event), got)
    }

    @Test fun matches() {
        val views = listOf(Button(getApplication()), ImageView(getApplication()), null)
        // Button extends TextView and matches; ImageView and null do not.
        assertEquals(listOf(true, false, false), views.map(PMH(arrayOf(TextView::class.java), 0)::matches))
    }
}
