/*
 * Robolectric tests run Firebase plugin jobs through DispatchRunnable and TaskRunnable, which take
 * a job number, a target and arguments. Each test then checks the TaskCompletionSource the job
 * completes, or the state the job leaves on its target. The fields give every test a default
 * FirebaseApp, a main-looper Handler, a config and a Flutter error map. bg runs a job on another
 * thread and blocks until that job ends.
 */
package firebase

import analytics.AnalyticsPlugin
import android.os.*
import app.dispatch.DispatchRunnable
import app.tasks.TaskRunnable
import channel.ReplyChannel
import com.google.android.datatransport.*
import com.google.android.datatransport.runtime.*
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.*
import com.google.firebase.crashlytics.FirebaseCrashlytics as Fc
import com.google.firebase.crashlytics.FlutterFirebaseCrashlyticsInternal as Internal
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.firebase.remoteconfig.*
import crashlytics.CrashlyticsPlugin
import firebasecore.CorePlugin
import io.flutter.plugin.common.EventChannel
import java.nio.file.Files
import java.util.concurrent.Executors
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import webview.pigeon.*

@RunWith(RobolectricTestRunner::class)
class FirebaseJobsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val app = FirebaseApp.initializeApp(ctx, FirebaseOptions(), "[DEFAULT]")
    private val main = Handler(Looper.getMainLooper())
    private val cfg = FirebaseConfig("k", "a", googleAppId = "g1")
    private val error = mapOf("exception" to "Bad", "information" to "i", "fatal" to true, "buildId" to "b1", "loadingUnits" to listOf("u1"),
        "stackTraceElements" to listOf(mapOf("class" to "W", "method" to "b", "file" to "f", "line" to "9"), mapOf("line" to "x")))

    private fun tcs() = TaskCompletionSource<Any?>()
    // Submits to a new single-thread executor and waits on the future, so a failure inside the job
    // comes out here as an ExecutionException.
    private fun bg(r: Runnable) = Executors.newSingleThreadExecutor().submit(r).get()
    private val TaskCompletionSource<*>.r get() = task.result

    @Test
    fun analytics() {
        val a = AnalyticsPlugin(ctx)
        val t = tcs()
        // Job 3 is expected to store the user property diet=tea and complete t successfully, and
        // task 5 to set the user id to u7.
        DispatchRunnable(3, a, "diet", "tea", t).run()
        TaskRunnable(a, 5, "u7", tcs()).run()
        assertTrue(t.task.isSuccessful)
        assertEquals("tea" to "u7", a.analytics.userProperties["diet"] to a.analytics.userId)
    }

    @Test
    fun initializeApp() {
        CrashlyticsPlugin()
        Fc.setCrashlyticsCollectionEnabled(false)
        val (t, d) = List(2) { tcs() }
        // Job 4 starts an app, named by the argument after cfg. Its result carries cfg with
        // googleAppId set to null, while CorePlugin.googleAppIds keeps g1 under 2nd. A non-default
        // app gets an empty Crashlytics constants map.
        bg(DispatchRunnable(4, CorePlugin(ctx), cfg, "2nd", t))
        bg(DispatchRunnable(4, CorePlugin(ctx), cfg, "[DEFAULT]", d))
        val r = t.r as FirebaseAppResult
        val ch = CrashlyticsPlugin.CHANNEL
        assertEquals(listOf("g1", "2nd", cfg.copy(googleAppId = null), true, mapOf(ch to mapOf<String, Any>()),
            mapOf(ch to mapOf("isCrashlyticsCollectionEnabled" to false))),
            listOf(CorePlugin.googleAppIds["2nd"], r.name, r.options, r.isAutomaticDataCollectionEnabled, r.pluginConstants,
                (d.r as FirebaseAppResult).pluginConstants))
        val m = tcs()
        // Called directly on the test thread instead of through bg, job 4 is expected to report
        // IllegalStateException through the task instead of throwing.
        DispatchRunnable(4, CorePlugin(ctx), cfg, "m", m).run()
        assertTrue(m.task.exception is IllegalStateException)
    }

    @Test
    fun recordError() {
        val c = CrashlyticsPlugin()
        val got = ArrayList<Any?>()
        c.eventSink = EventChannel.EventSink { got += it }
        val t = tcs()
        // The reason late should come out as thrown late on the event sink and end the exception
        // message as Bad. Error thrown late. The information i should become the last log line.
        DispatchRunnable(6, c, error + ("reason" to "late"), main, t).run()
        // Robolectric's main looper runs queued work only when idled, so anything the job posted
        // through main runs before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        val e = Internal.fatalExceptions.last()
        assertEquals(listOf("thrown late", true, "b1", listOf("u1"), "Bad", "i", "Bad. Error thrown late."),
            got + listOf(t.task.isSuccessful, Internal.buildId, Internal.loadingUnits, Fc.customKeys["flutter_error_exception"], Fc.logs.last(), e.message))
        assertArrayEquals(arrayOf(StackTraceElement("W", "b", "f", 9)), e.stackTrace)
    }

    @Test
    fun crashlyticsFlag() {
        val (t, t1, t2) = List(3) { tcs() }
        val c = CrashlyticsPlugin()
        // With null set, task 7 is expected to report true for the default app and an empty map
        // for any other app, and task 8 to echo the enabled value it gets.
        Fc.setCrashlyticsCollectionEnabled(null)
        TaskRunnable(c, 7, t, app).run()
        TaskRunnable(c, 7, t1, FirebaseApp.initializeApp(ctx, FirebaseOptions(), "other")).run()
        TaskRunnable(c, 8, mapOf("enabled" to false), t2).run()
        val k = "isCrashlyticsCollectionEnabled"
        assertEquals(listOf(mapOf(k to true), mapOf(), mapOf(k to false)), listOf(t.r, t1.r, t2.r))
    }

    @Test
    fun missingKeysFail() {
        val (t6, t8, t11) = List(3) { tcs() }
        // A missing buildId, an empty argument map and a null target each end in a
        // NullPointerException on the task rather than one thrown out of run().
        DispatchRunnable(6, CrashlyticsPlugin(), error - "buildId", main, t6).run()
        TaskRunnable(CrashlyticsPlugin(), 8, mapOf<String, Any>(), t8).run()
        TaskRunnable(null, 11, mapOf<String, Any>(), t11).run()
        assertTrue(listOf(t6, t8, t11).all { it.task.exception is NullPointerException })
    }

    @Test
    fun remoteConfig() {
        val rc = FirebaseRemoteConfig.getInstance(app)
        // Source 2 is expected to be reported as remote, next to a fetch timeout of 60.
        rc.all["hi"] = FirebaseRemoteConfigValue("yo", 2)
        val t = tcs()
        TaskRunnable(app, 9, null, t).run()
        val r = t.r as Map<*, *>
        assertEquals(60L to mapOf("hi" to mapOf("value" to "yo", "source" to "remote")), r["fetchTimeout"] to r["parameters"])
    }

    @Test
    fun customSignals() {
        val rc = FirebaseRemoteConfig.getInstance(app)
        // Int 3 is expected to come back widened to 3L and null to stay, while the Boolean entry b
        // is left out of the custom signals.
        bg(TaskRunnable(mapOf("s" to "a", "l" to 5L, "i" to 3, "d" to 1.5, "n" to null, "b" to true), 10, rc, tcs()))
        assertEquals(mapOf("s" to "a", "l" to 5L, "i" to 3L, "d" to 1.5, "n" to null), rc.customSignals)
    }

    @Test
    fun autoInit() {
        val t = tcs()
        TaskRunnable(null, 11, mapOf("enabled" to false), t).run()
        assertEquals(mapOf("isAutoInitEnabled" to false), t.r)
    }

    @Test
    fun sessionMetadata() {
        val dir = Files.createTempDirectory("md")
        DispatchRunnable(17, UserMetadata(dir.toFile()), "s1", mapOf("k" to "v"), listOf("r")).run()
        assertEquals("""{"keys":{"k":"v"},"rollouts":["r"]}""", Files.readString(dir.resolve("s1.json")))
    }

    @Test
    fun scheduleEvent() {
        val s = DefaultScheduler(setOf("c"))
        val got = ArrayList<Any?>()
        val ev = EventInternal("t")
        // Backend c is in the scheduler's set, so the callback is expected to get null and the
        // event to be kept in persisted.
        DispatchRunnable(21, s, TransportContext("c"), TransportScheduleCallback { got += it }, ev).run()
        assertEquals(listOf(null, ev), got + s.persisted.map { it.second })
    }

    @Test
    fun onComplete() {
        val got = ArrayList<Any?>()
        val h = PigeonMessageHandler(object : ReplyChannel {
            override fun success(result: Any?) { got += result }
            override fun error(error: Throwable?) { got += error }
        }, 0)
        val boom = Exception()
        h.onComplete(tcs().apply { setResult("r") }.task)
        h.onComplete(tcs().apply { setException(boom) }.task)
        assertEquals(listOf("r", boom), got)
    }
}
