/*
 * Exercises crash, error, ANR and telemetry reporting, a click predictor, flag-driven runnables
 * and login handlers against a local GraphReceiver server. setUp points SdkContext at that server
 * with an inline executor and turns on diagnostics and crash shielding, so each PigeonHandler call
 * uploads at once and its results can be read from server.received. Report files live in
 * ReportStore's directory, and files() leaves out anr entries when counting what remains.
 */
package diagnostics

import android.os.Bundle
import app.crashreport.UncaughtHandler
import app.dispatch.DispatchRunnable
import app.dispatch.Worker
import app.features.FeatureFlag
import app.features.FeatureFlags
import app.features.Sandbox
import app.monitor.SessionTracker
import app.runtime.Diagnostics
import app.tasks.ReportStore
import app.tasks.TaskRunnable
import app.telemetry.Telemetry
import app.webview.PigeonHandler
import channel.Handle
import com.google.common.util.concurrent.MoreExecutors
import entries.EntryProcessor
import graphserver.GraphReceiver
import java.io.File
import login.LoginHandler
import login.LoginRequest
import login.NativeLoginHandler
import modes.SwitchState
import org.json.JSONArray
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.SdkContext
import session.FlagHolder
import shield.CrashShield
import signin.SignInService
import suggest.ClickListener
import suggest.FeatureExtractor
import suggest.PredictionHistory

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    private val server = GraphReceiver()
    private lateinit var dir: File

    @Before
    fun setUp() {
        // The executor runs each task inline, so uploads finish before the call returns.
        SdkContext.init(RuntimeEnvironment.getApplication(), "app1", server.url) { it.run() }
        Diagnostics.on = true
        Sandbox.restricted = false
        FeatureFlags.enabled += FeatureFlag.CrashShield
        CrashShield.enabled = true
        dir = ReportStore.reportDir()!!
    }

    @After
    fun tearDown() = server.close()

    /**
     * Collects the string value of key from every received JSON body that has it, in arrival
     * order.
     */
    private fun sent(key: String) = server.received.filter { it.second.has(key) }.map { it.second.getString(key) }

    private fun ph(variant: Int, on: Boolean = true) = PigeonHandler(variant).setFeatureEnabled(on)

    private fun files() = dir.list()!!.filterNot { it.startsWith("anr") }

    private fun bundle(key: String, value: String) = Bundle().apply { putString(key, value) }

    private fun errorLog(i: Int, message: String?) =
        File(dir, "error_log_$i.json").writeText(JSONObject().put("timestamp", i).put("error_message", message).toString())

    @Test
    fun telemetryOnAndOff() {
        ph(2)
        assertTrue(Telemetry.active.get())
        ph(2, false)
        assertFalse(Telemetry.active.get())
    }

    @Test
    fun crashHandlerOnceAndReportsPosted() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        UncaughtHandler.instance = null
        UncaughtHandler(null).uncaughtException(Thread.currentThread(), Error("fatal"))
        CrashShield.handleThrowable(Any(), IllegalStateException("shielded"))
        File(dir, "crash_shield_1.json").writeText("{}")
        // Calling twice checks that reports go out once: the installed handler keeps the previous
        // default handler, and each report type is sent a single time.
        repeat(2) { ph(12) }
        val handler = UncaughtHandler.instance!!
        Thread.setDefaultUncaughtExceptionHandler(original)
        assertSame(original, handler.previous)
        assertTrue(sent("crash_reports").single().contains("fatal"))
        assertTrue(sent("crash_shield").single().contains("shielded"))
        assertTrue(server.received.all { it.first == "/app1/instruments" })
        // Only the hand-written crash_shield_1.json remains after the uploads.
        assertEquals(listOf("crash_shield_1.json"), files())
    }

    @Test
    fun noUploadWhileRestrictedOrDiagnosticsOff() {
        CrashShield.handleThrowable(Any(), IllegalStateException("kept"))
        errorLog(1, "kept")
        Sandbox.restricted = true
        // The first pass runs with the sandbox restricted, and the second runs unrestricted but
        // with diagnostics off. Neither pass uploads anything or removes the two files.
        repeat(2) {
            ph(12)
            ph(13)
            Sandbox.restricted = false
            Diagnostics.on = false
        }
        assertTrue(server.received.isEmpty())
        assertEquals(2, files().size)
    }

    @Test
    fun errorReportsNewestFirstCappedAt1000() {
        for (i in 1..1001) errorLog(i, "e$i")
        errorLog(0, null)
        ph(13)
        val reports = JSONArray(sent("error_reports").single())
        // Of the 1002 logs written, 1000 are sent newest first: index 0 is e1001 and index 999 has
        // timestamp 2. Every file except error_log_0.json, whose message is null, is removed.
        assertEquals(1000, reports.length())
        assertEquals("e1001", JSONObject(reports.getString(0)).getString("error_message"))
        assertEquals(2L, JSONObject(reports.getString(999)).getLong("timestamp"))
        assertEquals(listOf("error_log_0.json"), files())
        // A report path that can't be listed is skipped.
        dir.deleteRecursively()
        // Replacing the directory with a plain file makes listing fail, so the second call sends
        // nothing new.
        dir.writeText("")
        ph(13)
        dir.delete()
        assertEquals(1, sent("error_reports").size)
    }

    @Test
    fun sessionTrackingStartedOnce() {
        SessionTracker.started.set(false)
        ReportStore.save("anr", "stalled", "")
        ph(0)
        ReportStore.save("anr", "again", "")
        // The second call does not start tracking again, so the later ANR report is never
        // uploaded.
        ph(7)
        assertTrue(sent("anr_reports").single().contains("stalled"))
        assertEquals(1, server.received.size)
    }

    @Test
    fun clickPredictedRecordedUnlessOther() {
        FeatureExtractor.recorded.clear()
        val view = JSONObject().put("text", "Buy")
        DispatchRunnable(5, view, "Buy", ClickListener("Shop"), "p1").run()
        // Cancel is predicted as other, which is stored in the history but not added to the
        // recorded events.
        DispatchRunnable(5, view, "Cancel", ClickListener("Shop"), "p2").run()
        assertEquals("purchase", PredictionHistory.predictions["p1"])
        assertEquals("other", PredictionHistory.predictions["p2"])
        assertEquals(listOf("purchase"), FeatureExtractor.recorded.map { it.getString("event") })
    }

    @Test
    fun workerRunsJobOfHandle() {
        val result = Handle()
        // The worker runs the handle's job on the given executor and completes result with its
        // value, 42.
        DispatchRunnable(0, Worker(), Handle { 6 * 7 }, MoreExecutors.newDirectExecutorService(), result).run()
        assertEquals(42, result.future.get())
    }

    @Test
    fun flagsPickRunnableAndEntryKept() {
        val ran = ArrayList<String>()
        TaskRunnable(FlagHolder(true), 12, Runnable { ran += "a" }, Runnable { ran += "b" }).run()
        TaskRunnable(SwitchState(false), 15, Runnable { ran += "c" }, Runnable { ran += "d" }).run()
        // A true FlagHolder runs the first runnable, and a false SwitchState runs the second.
        assertEquals(listOf("a", "d"), ran)
        val p = EntryProcessor()
        TaskRunnable(p, 13, null, mapOf("k" to 1).entries.first()).run()
        // Processing the entry stores its key and value in the processor.
        assertEquals(mapOf<Any?, Any?>("k" to 1), p.values)
    }

    @Test
    fun webLogin() {
        val request = LoginRequest("c1")
        val handler = LoginHandler()
        val values = bundle("code", SignInService.issueCode("c1"))
        TaskRunnable(handler, 20, request, values).run()
        assertEquals(listOf("access_token"), handler.result!!.keySet().toList())
        TaskRunnable(handler, 20, request, values).run()
        // Replaying the same code fails, because a code is accepted only once.
        assertEquals("No code returned", handler.error!!.message)
    }

    @Test
    fun nativeLogin() {
        val request = LoginRequest("c1")
        val handler = NativeLoginHandler()
        TaskRunnable(handler, 21, request, bundle("code", SignInService.issueCode("c1"))).run()
        assertTrue(handler.result!!.containsKey("access_token"))
        TaskRunnable(handler, 21, request, bundle("code", "forged")).run()
        // A forged code is rejected with an OAuthException error list, and a bundle holding only
        // error_message yields just that message.
        assertEquals(listOf("OAuthException", "Invalid verification code", "100"), handler.error)
        TaskRunnable(handler, 21, request, bundle("error_message", "cancelled")).run()
        assertEquals(listOf(null, "cancelled", null), handler.error)
    }
}
