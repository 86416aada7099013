/*
 * Runs DispatchRunnable, TaskRunnable and handler callbacks against analytics engine and
 * remote-config objects under Robolectric, and checks what each variant delivers to its listener
 * or target. Every test appends outcomes to the got list, which JUnit recreates for each test
 * instance, so the assertions compare the full ordered sequence. The variant number picks the
 * work, and the remaining constructor arguments are its inputs in order.
 */
package analytics

import app.dispatch.DispatchRunnable
import app.tasks.TaskRunnable
import app.webview.PigeonHandler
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
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import webview.pigeon.PigeonMessageHandler as PMH

@RunWith(RobolectricTestRunner::class)
class AnalyticsSdkTest {
    private val got = ArrayList<Any?>()
    /**
     * Holds the single key k mapped to 1, so any other key exercises the fallback path.
     */
    private val config = GetRemoteConfigService(mapOf("k" to 1))
    private val engine = SolarEngine()

    @Test fun d8() {
        val l = OnRemoteConfigReceivedGenericsData { got += it }
        // The 0 passed with each key is what the listener receives when the key is missing, so the
        // expected list is 1 then 0.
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
        // Only the matched events arrive, as one list in library order (a then b), not in the
        // order the names were requested.
        assertEquals(listOf(events.take(2)), got)
    }

    @Test fun d18() {
        val file = File.createTempFile("log", null).apply { writeText("x\n") }
        DispatchRunnable(18, SolarEngineFileLogger(file), "I", "tag", "y").run()
        // The entry is appended after the existing line as level, tag and message separated by
        // spaces.
        assertEquals("x\nI tag y\n", file.readText())
    }

    @Test fun t16() {
        NativeInteractiveH5Util.callbacks["cb"] = { got += it }
        // The reflected method is invoked with -3, and its result, 3, goes to the callback
        // registered under cb.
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
