/*
 * Implements several callback interfaces in one object, and the integer variant fixed at
 * construction picks which branch each method runs. setFeatureEnabled turns on crash handling for
 * variant 12, error-report collection for 13 and telemetry for 2, and session sampling for any
 * other variant. write answers a pigeon call by hiding a custom view or sending a Message,
 * onPigeonMessage turns a channel reply into a failure or channel error, and createExtractors
 * picks an extractor set. The object keeps no state besides variant; shared state lives in objects
 * such as UncaughtHandler, SessionTracker, Telemetry and CrashShield.
 */
package app.webview

import messaging.MessageReply
import app.callbacks.SurfaceCleanup
import app.guard.CrashGuard
import app.features.CrashFileFilter
import app.features.FeatureFlag
import app.features.FeatureFlags
import app.features.FeatureToggle
import app.features.RequestLog
import app.features.Sandbox
import app.crash.CrashEntry
import app.crash.EntryCallback
import app.results.ResultSink
import app.media.fallback.DefaultExtractor
import shield.CrashShield
import app.media.container.FlagExtractor
import app.crashreport.UncaughtHandler
import app.monitor.SessionScheduler
import app.monitor.SessionTracker
import app.reports.ReportEntry
import app.media.config.ExtractorConfig
import app.compare.ReportComparator
import app.media.audio.AudioExtractor
import app.dispatch.CrashParser
import app.dispatch.EventSink
import app.dispatch.SurfaceRequest
import app.tasks.ReportStore
import app.network.GraphApi
import app.concurrent.ThreadPool
import app.runtime.AppRuntime
import app.runtime.Diagnostics
import app.runtime.RequestBatch
import app.runtime.UploadTask
import app.media.extractor.Extractor
import app.media.extractor.ExtractorProvider
import app.telemetry.Telemetry
import app.shield.ShieldState
import app.channel.ChannelListener
import app.channel.ChannelSource
import app.errors.WebError
import android.graphics.SurfaceTexture
import android.os.Message
import io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonUtils
import android.util.Log
import android.view.Surface
import android.webkit.WebChromeClient
import com.reyun.solar.engine.DeepLinkCallBack
import com.reyun.solar.engine.core.SolarEngine
import com.reyun.solar.engine.infos.DeeplinkInfo
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Multi-purpose callback whose behaviour is selected by [variant].
 */
class PigeonHandler(@JvmField val variant: Int) : ExtractorProvider,
    FeatureToggle,
    ChannelListener,
    EventSink,
    DeepLinkCallBack,
    ChannelSource {

    // The first argument is not used.
    @Suppress("UNUSED_PARAMETER")
    constructor(source: Any?, variant: Int) : this(variant)

    /**
     * Builds a Surface the size of the requested view over a new SurfaceTexture, then hands it to
     * the request together with the thread pool executor and a SurfaceCleanup that holds both the
     * surface and its texture.
     */
    override fun attachSurface(request: SurfaceRequest) {
        val surfaceTexture: SurfaceTexture  = SurfaceTexture(0)
        // The buffer takes the view's width and height at the moment of this call; a later resize
        // of the view is not applied here.
        surfaceTexture.setDefaultBufferSize(request.view.width, request.view.height)
        // The texture is detached from any GL context before the Surface wraps it.
        val createSurfaceTexture: SurfaceTexture  = surfaceTexture.apply { detachFromGLContext() }
        val surface: Surface = Surface(createSurfaceTexture)
        request.attach(surface, ThreadPool.executor(), SurfaceCleanup(2, surface, createSurfaceTexture))
    }

    /**
     * For any variant except 2, a call with false does nothing. Variant 2 sets Telemetry.active to
     * the given value.
     */
    override fun setFeatureEnabled(isEnabled: Boolean) {
        val type = variant
        if (type != 2) {
            if (type == 12) {
                if (isEnabled) {
                    // Holding UncaughtHandler.LOCK makes the check and the install one step, so
                    // two concurrent calls cannot both wrap the default handler.
                    synchronized(UncaughtHandler.LOCK) {
                        if (Diagnostics.enabled()) {
                            CrashGuard.install()
                        }
                        // A non-null instance means an earlier call already installed the handler.
                        // The code only logs here, so enabling twice never chains a second handler
                        // around the first.
                        if (UncaughtHandler.instance != null) {
                            Log.w("Q3.a", "Already enabled!")
                        } else {
                            // The current default handler is passed to the new one before the new
                            // one replaces it as the process-wide default.
                            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
                            UncaughtHandler.instance = UncaughtHandler(previousHandler)
                            Thread.setDefaultUncaughtExceptionHandler(UncaughtHandler.instance)
                        }
                    }
                    // When the flag is on, ShieldState.active and CrashShield.enabled are both
                    // set. Uploading the stored reports between those two steps is skipped when
                    // diagnostics are off or Sandbox is restricted, but both flags are still set.
                    if (FeatureFlags.isEnabled(FeatureFlag.CrashShield)) {
                        ShieldState.active = true
                        if (Diagnostics.enabled() && !Sandbox.isRestricted()) {
                            val arrayList = ArrayList<GraphApi>()
                            val reportDir: File? = ReportStore.reportDir()
                            // listFiles returns null on an I/O error or when the path is not a
                            // directory. That case and a missing report directory both become an
                            // empty array, so the loop runs zero times.
                            var listFiles: Array<File>? = if (reportDir == null) arrayOf() else reportDir.listFiles(CrashFileFilter(3))
                            if (listFiles == null) {
                                listFiles = arrayOf()
                            }
                            for (file in listFiles) {
                                val parse: CrashEntry = CrashParser.parse(file)
                                // Each valid entry becomes its own GraphApi post to
                                // "<appId>/instruments", with the entry's text under
                                // "crash_shield" and an EntryCallback bound to that entry.
                                if (parse.isValid()) {
                                    val jSONObject = JSONObject()
                                    try {
                                        jSONObject.put("crash_shield", parse.toString())
                                        arrayList.add(GraphApi.post(null, String.format("%s/instruments", AppRuntime.appId()), jSONObject, EntryCallback(parse, 0)))
                                    } catch (unused: JSONException) {
                                    }
                                }
                            }
                            // Requests are batched only when at least one exists, so an empty
                            // batch is never logged or started. The batch is recorded in
                            // RequestLog before it runs on the runtime executor.
                            if (!arrayList.isEmpty()) {
                                val requestBatch = RequestBatch(arrayList)
                                RequestLog.record(requestBatch)
                                UploadTask(requestBatch).executeOnExecutor(AppRuntime.executor())
                            }
                        }
                        CrashShield.enabled = true
                    }
                    FeatureFlags.isEnabled(FeatureFlag.ThreadCheck)
                    return
                }
                return
            }
            if (type != 13) {
                if (isEnabled) {
                    // started.getAndSet(true) lets only the first call through. Every later call
                    // reads true and does nothing, so sampling and scheduling start once per
                    // process.
                    synchronized(SessionTracker::class.java) {
                        if (!CrashShield.isCrashing(SessionTracker::class.java)) {
                            try {
                                if (!SessionTracker.started.getAndSet(true)) {
                                    if (Diagnostics.enabled()) {
                                        SessionTracker.startSampling()
                                    }
                                    if (!CrashShield.isCrashing(SessionScheduler::class.java)) {
                                        try {
                                            // The task runs at once and then waits 500 ms after
                                            // each run ends before the next one. Because the delay
                                            // is fixed, a slow run pushes later runs back instead
                                            // of overlapping them.
                                            SessionScheduler.executor.scheduleWithFixedDelay(SessionScheduler.task, 0L, 500L, TimeUnit.MILLISECONDS)
                                        } catch (th: Throwable) {
                                            // A scheduling failure is reported against
                                            // SessionScheduler rather than SessionTracker, so only
                                            // the scheduler's class is affected by it.
                                            CrashShield.handleThrowable(SessionScheduler::class.java, th)
                                        }
                                    }
                                }
                            } catch (th2: Throwable) {
                                // Errors are routed to CrashShield.handleThrowable instead of
                                // reaching the caller. The isCrashing check skips a class that is
                                // marked disabled.
                                CrashShield.handleThrowable(SessionTracker::class.java, th2)
                            }
                        }
                    }
                    return
                }
                return
            }
            // Variant 13 gathers stored error reports, sorts them and writes at most 1000 under
            // "error_reports". It does nothing when diagnostics are off or Sandbox is restricted.
            if (isEnabled) {
                if (!Diagnostics.enabled() || Sandbox.isRestricted()) {
                    return
                }
                val reportDir: File? = ReportStore.reportDir()
                // A null directory or a null listFiles result both become an empty array. In that
                // case an empty JSON array is still written.
                val input: Array<File> = if (reportDir == null) arrayOf() else reportDir.listFiles(CrashFileFilter(4)) ?: arrayOf()
                val arrayList2 = ArrayList<ReportEntry>()
                for (file2 in input) {
                    val reportEntry = ReportEntry()
                    val name = file2.name
                    reportEntry.fileName = name
                    // The report is looked up by file name only. When it is not found, timestamp
                    // and errorMessage keep whatever value ReportEntry starts with.
                    val jSONObject2 = ReportStore.readReport(name)
                    if (jSONObject2 != null) {
                        reportEntry.timestamp = jSONObject2.optLong("timestamp", 0L)
                        reportEntry.errorMessage = jSONObject2.optString("error_message", null)
                    }
                    // optString returns its null fallback when "error_message" is missing, so a
                    // report without that key is dropped even if it has a timestamp.
                    if (reportEntry.errorMessage != null && reportEntry.timestamp != null) {
                        arrayList2.add(reportEntry)
                    }
                }
                // Sorting happens before the cut at 1000, so ReportComparator(3) decides which
                // entries survive.
                arrayList2.sortWith(ReportComparator(3))
                val jSONArray = JSONArray()
                var i = 0
                // Example: with 1500 valid entries, only the first 1000 after sorting go into the
                // array. The EntryCallback still receives the full list of 1500.
                while (i < arrayList2.size && i < 1000) {
                    jSONArray.put(arrayList2[i])
                    i++
                }
                ReportStore.write("error_reports", jSONArray, EntryCallback(arrayList2, 1))
                return
            }
            return
        }
        if (isEnabled) {
            // Both directions go through the same guard: a class that CrashShield marks as
            // crashing is skipped, and a throwable goes to handleThrowable instead of the caller.
            if (!CrashShield.isCrashing(Telemetry::class.java)) {
                try {
                    Telemetry.active.set(true)
                } catch (th3: Throwable) {
                    CrashShield.handleThrowable(Telemetry::class.java, th3)
                }
            }
            return
        }
        if (!CrashShield.isCrashing(Telemetry::class.java)) {
            try {
                Telemetry.active.set(false)
            } catch (th3: Throwable) {
                CrashShield.handleThrowable(Telemetry::class.java, th3)
            }
        }
    }

    /**
     * Variant 20 reads the first element as a Message and sends it. Every other variant reads it
     * as a CustomViewCallback and hides the custom view. The reply is a one-element list holding
     * null on success, or what wrapError builds from the throwable. The casts happen before the try,
     * so a wrong type is not caught.
     */
    override fun write(text: Any?, event: MessageReply) {
        if (variant != 20) {
            val callback = (text as List<*>)[0] as WebChromeClient.CustomViewCallback
            var reply: List<Any?>
            try {
                callback.onCustomViewHidden()
                reply = listOf<Any?>(null)
            } catch (th: Throwable) {
                reply = AndroidWebkitLibraryPigeonUtils.wrapError(th)
            }
            // The reply is sent once per call, after the try block, whether hiding the view
            // succeeded or failed.
            event.reply(reply)
            return
        }
        val message = (text as List<*>)[0] as Message
        var reply2: List<Any?>
        try {
            // sendToTarget hands the Message to its own target Handler. A Message without a target
            // throws, and that throwable is caught below and sent back as an error reply.
            message.sendToTarget()
            reply2 = listOf<Any?>(null)
        } catch (th2: Throwable) {
            reply2 = AndroidWebkitLibraryPigeonUtils.wrapError(th2)
        }
        event.reply(reply2)
    }

    /**
     * Only variants 0, 1 and 17 get specific extractors. Every other variant, including those
     * built for other interfaces, gets a DefaultExtractor. Each call creates new instances, so
     * callers never share extractor state.
     */
    override fun createExtractors(): Array<Extractor> {
        return when (variant) {
            0 -> arrayOf(StreamExtractor())
            1 -> arrayOf(AudioExtractor())
            17 -> arrayOf(FlagExtractor(ExtractorConfig.DEFAULT, 16))
            else -> arrayOf(DefaultExtractor())
        }
    }

    /**
     * A list reply with more than one element is treated as an error, with fields code, message
     * and optional details. A reply that is not a list is reported as a channel error naming that
     * variant's channel. Variant 5 ignores the reply.
     */
    override fun onPigeonMessage(event: Any?) {
        // The branches differ only in the channel name passed to channelError. The else branch
        // covers every variant other than 5, 19, 21 to 24 and 26 to 28, for example 20 and 25.
        when (variant) {
            5 -> {
            }

            19 -> {
                if (event is List<*>) {
                    // A list of zero or one element counts as success, and nothing is reported to
                    // ResultSink.
                    if (event.size > 1) {
                        ResultSink.fail(
                            WebError(
                                code = event[0] as String,
                                message = event[1] as String,
                                details = event[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                    return
                }
                // Reached for any reply that is not a list, null included.
                ResultSink.channelError("dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance")
            }

            21 -> {
                if (event is List<*>) {
                    if (event.size > 1) {
                        ResultSink.fail(
                            WebError(
                                code = event[0] as String,
                                message = event[1] as String,
                                details = event[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                    return
                }
                ResultSink.channelError("dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance")
            }

            22 -> {
                if (event is List<*>) {
                    if (event.size > 1) {
                        ResultSink.fail(
                            WebError(
                                code = event[0] as String,
                                message = event[1] as String,
                                details = event[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                    return
                }
                ResultSink.channelError("dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance")
            }

            23 -> {
                if (event is List<*>) {
                    if (event.size > 1) {
                        ResultSink.fail(
                            WebError(
                                code = event[0] as String,
                                message = event[1] as String,
                                details = event[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                    return
                }
                ResultSink.channelError("dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance")
            }

            24 -> {
                if (event is List<*>) {
                    if (event.size > 1) {
                        ResultSink.fail(
                            WebError(
                                code = event[0] as String,
                                message = event[1] as String,
                                details = event[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                    return
                }
                ResultSink.channelError("dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance")
            }

            26 -> {
                if (event is List<*>) {
                    if (event.size > 1) {
                        ResultSink.fail(
                            WebError(
                                code = event[0] as String,
                                message = event[1] as String,
                                details = event[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                    return
                }
                // Unlike the other branches, which name an instance-creation channel, variant 26
                // names the DownloadListener onDownloadStart channel.
                ResultSink.channelError("dev.flutter.pigeon.webview_flutter_android.DownloadListener.onDownloadStart")
            }

            27 -> {
                if (event is List<*>) {
                    if (event.size > 1) {
                        ResultSink.fail(
                            WebError(
                                code = event[0] as String,
                                message = event[1] as String,
                                details = event[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                    return
                }
                ResultSink.channelError("dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance")
            }

            28 -> {
                if (event is List<*>) {
                    if (event.size > 1) {
                        ResultSink.fail(
                            WebError(
                                code = event[0] as String,
                                message = event[1] as String,
                                details = event[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                    return
                }
                ResultSink.channelError("dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance")
            }

            else -> {
                if (event is List<*>) {
                    if (event.size > 1) {
                        ResultSink.fail(
                            WebError(
                                code = event[0] as String,
                                message = event[1] as String,
                                details = event[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                    return
                }
                // Every variant not listed above reports a channel error under this channel name.
                ResultSink.channelError("dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance")
            }
        }
    }

    // Does nothing for any variant.
    fun reset() {
    }

    /**
     * Passes the result code and the deep-link info unchanged to SolarEngine.a. There is no
     * variant check, so every variant behaves the same here.
     */
    override fun onReceived(result: Int, entity: DeeplinkInfo?) {
        SolarEngine.a(result, entity)
    }
}
