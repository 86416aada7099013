package media

import android.os.Parcel
import android.widget.*
import app.dispatch.DispatchRunnable
import app.tasks.TaskRunnable
import app.webview.PigeonHandler
import callbacks.ResultCallback
import com.google.android.exoplayer2.source.*
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.reyun.remote.config.*
import com.reyun.remote.config.api.GetRemoteConfigService
import com.reyun.solar.engine.*
import com.reyun.solar.engine.core.SolarEngine
import com.reyun.solar.engine.h5bridge.NativeInteractiveH5Util
import com.reyun.solar.engine.identifier.gaid.GaidManager
import com.reyun.solar.engine.infos.DeeplinkInfo
import com.reyun.solar.engine.report.EventLibraryManager
import com.reyun.solar.engine.utils.SolarEngineFileLogger
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import mapping.FutureMapper
import mediasource.MediaPeriodKey as Key
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import playback.*
import playbackstats.PeriodQueueTracker
import result.CompletionEvent
import samples.*
import source.SourceDispatcher
import webview.pigeon.PigeonMessageHandler as PMH

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val a = Key("a")
    private val b = Key("b")
    private val load = MediaLoadData()
    private val got = ArrayList<Any?>()
    private val listener = MediaSourceEventListener { w, p, d -> got.addAll(listOf(w, p, d)) }
    private val tracker = PeriodQueueTracker()
    private val buffer = SampleBuffer { t, _ -> got += t }
    private val config = GetRemoteConfigService(mapOf("k" to 1))
    private val engine = SolarEngine()

    private fun t26(vararg queue: Key) = TaskRunnable(
        PlayerQueueUpdater(PlayerQueueUpdater.Collector(PlayerEngine(listOf("a", "b"), 1), tracker)),
        26, ImmutableList.builder<Key>().add(*queue), Key("r"),
    ).run()

    @Test fun d16() {
        DispatchRunnable(16, MediaSourceEventListener.EventDispatcher(3), listener, a, load).run()
        assertEquals(listOf(3, a, load), got)
    }

    @Test fun d19() {
        val d = SourceDispatcher(1)
        DispatchRunnable(19, d, listener, a, load).also { d.windowIndex = 5 }.run()
        assertEquals(listOf(5, a, load), got)
    }

    private fun periods() = tracker.run { listOf(queue, playingPeriod, readingPeriod, currentPeriod, timelines.keys) }

    @Test fun t26Queue() {
        t26(a, b)
        assertEquals(listOf(listOf(a, b), a, Key("r"), b, setOf(a, b)), periods())
    }

    @Test fun t26EmptyQueueAndCurrentSet() {
        tracker.playingPeriod = b
        t26()
        assertEquals(listOf(listOf<Key>(), b, null, b, setOf(b)), periods())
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
        PMH(buffer, 16).accept(SampleInfo(10, 7, listOf("hi")))
        val bytes = buffer.samples.single().data
        val parcel = Parcel.obtain().apply { unmarshall(bytes, 0, bytes.size); setDataPosition(0) }
        assertEquals(listOf(10L, 7L, listOf("hi")), got + parcel.readLong() + listOf(parcel.readArrayList(null)))
    }

    @Test fun acceptK16UnsetAndBeforeStart() {
        PMH(buffer, 16).accept(SampleInfo(-5, 1, listOf(1)))
        buffer.startTimeUs = 10
        PMH(buffer, 16).accept(SampleInfo(9, 1, listOf(2)))
        assertEquals(listOf(2, listOf(-5L)), listOf(buffer.samples.size, got))
    }

    @Test fun acceptCollects() {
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
        assertEquals(listOf(true, false, false), views.map(PMH(arrayOf(TextView::class.java), 0)::matches))
    }

    @Test fun d8() {
        val l = OnRemoteConfigReceivedGenericsData { got += it }
        for (key in listOf("k", "absent")) DispatchRunnable(8, config, key, 0, l).run()
        assertEquals(listOf(1, 0), got)
    }

    @Test fun t14() {
        TaskRunnable(config, 14, "k", OnRemoteConfigReceivedData { got += it }).run()
        assertEquals(listOf(1), got)
    }

    @Test fun d10() {
        DispatchRunnable(10, engine, SolarEngineConfig(), getApplication(), "key").run()
        assertEquals("key", engine.appKey)
    }

    @Test fun d15() {
        val events = listOf("a", "b", "c").map { mapOf("name" to it) }
        val l = EventLibraryManager.EventLibraryDatabaseResultListener { got.add(it) }
        DispatchRunnable(15, EventLibraryManager(events), "name", arrayOf("b", "a"), l).run()
        assertEquals(listOf(events.take(2)), got)
    }

    @Test fun d18() {
        val file = File.createTempFile("log", null).apply { writeText("x\n") }
        DispatchRunnable(18, SolarEngineFileLogger(file), "I", "tag", "y").run()
        assertEquals("x\nI tag y\n", file.readText())
    }

    @Test fun t16() {
        NativeInteractiveH5Util.callbacks["cb"] = { got += it }
        TaskRunnable(Math::class.java.getMethod("abs", Int::class.java), 16, -3, "cb").run()
        assertEquals(listOf(3), got)
    }

    @Test fun onReceived() {
        SolarEngine.deepLinkCallBack = DeepLinkCallBack { r, e -> got += r; got += e }
        val info = DeeplinkInfo()
        PigeonHandler(0).onReceived(2, info)
        assertEquals(listOf(2, info), got)
    }

    @Test fun onDependencyChange() {
        PMH(engine, 0).onDependencyChange(ConcurrentHashMap(mapOf("a" to 1)))
        assertEquals(mapOf("a" to 1), engine.dependencies)
    }

    @Test fun onTimer() {
        assertEquals(listOf("t"), GaidManager().also { PMH(it, 0).onTimer("t") }.firedTimers)
    }
}
