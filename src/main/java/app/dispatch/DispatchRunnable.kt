/*
 * Bundles an integer kind, a target and three argument slots into one Runnable, so that many
 * unrelated deferred calls can share a single class. run() switches on kind, casts the four slots
 * to the types that kind expects, and makes the call. The caller fixes what each slot means by the
 * kind it picks, so a mismatched kind only fails with ClassCastException when run executes, not
 * when the object is built. Several kinds complete a TaskCompletionSource or Completer so a
 * waiting thread learns the outcome; others forward to a platform channel, a callback or a static
 * helper. Any kind outside 0 to 24 falls to the else branch.
 */
package app.dispatch

import analytics.AnalyticsPlugin
import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import app.tasks.TaskRunnable
import billing.ProductBillingWrapper
import app.tasks.ProductType
import billing.ProxyInvocationHandler
import app.tasks.CommonUtils
import billing.SkuBillingWrapper
import capture.CaptureCallbackWrapper
import channel.Handle
import channels.MessageChannel
import channel.ReplyResult
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.FlutterFirebaseCrashlyticsInternal
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.reyun.remote.config.OnRemoteConfigReceivedGenericsData
import com.reyun.remote.config.api.GetRemoteConfigService
import com.reyun.solar.engine.SolarEngineConfig
import com.reyun.solar.engine.core.SolarEngine
import com.reyun.solar.engine.report.EventLibraryManager
import com.reyun.solar.engine.utils.SolarEngineFileLogger
import control.ControlRequest
import crashlytics.CrashlyticsPlugin
import firebasecore.CorePlugin
import webview.pigeon.FirebaseAppResult
import webview.pigeon.FirebaseConfig
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterError
import messaging.Messenger
import ml.ModelManager
import ml.Task
import options.OptionsRequest
import sdk.SdkContext
import shield.CrashShield
import suggest.ClickListener
import suggest.FeatureExtractor
import suggest.PredictionHistory
import textutil.Utils
import webview.NoOpCallback
import webview.ReplyHandler
import webview.ResultReply
import webview.WebViewClientImpl
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ExecutorService
import org.json.JSONObject

/**
 * UNCHECKED_CAST is suppressed because every slot is Any?, and several branches cast them to
 * generic types such as ArrayList<*>, List<String> or TaskCompletionSource<Void?>, which cannot be
 * checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : Runnable {
    /**
     * Each call runs exactly one branch and run itself catches nothing, so a wrong slot type, or
     * an exception a branch does not catch, reaches whichever thread or executor invoked run.
     */
    override fun run() {
        when (kind) {
            // Kind 0 passes the two handles and the executor to the Worker in slot order first,
            // second, third; exceptions from execute escape run.
            0 -> (target as Worker).execute(first as Handle, second as ExecutorService, (third as Handle))
            1 -> {
                // Kind 1 queries billing details for skuIds of skuType entirely through
                // reflection, and the completion runnable is reached only through the proxy
                // listener built below.
                val wrapper = target as SkuBillingWrapper
                val completionHandler = first as Runnable
                val skuType = second as ProductType
                val skuIds = third as ArrayList<*>
                // Skipped while the crash shield has disabled this class
                if (!CrashShield.isCrashing(SkuBillingWrapper::class.java)) {
                    // Any throwable from building the proxy or params, or from the reflective
                    // call, goes to CrashShield under the SkuBillingWrapper class key, the same
                    // key checked just above.
                    try {
                        // The proxy is defined in the listener class's own loader and implements
                        // just that interface, and its calls are routed to ProxyInvocationHandler,
                        // which holds the wrapper and the completion runnable.
                        val listener = Proxy.newProxyInstance(
                            wrapper.listenerClass.classLoader,
                            arrayOf(wrapper.listenerClass),
                            ProxyInvocationHandler(wrapper, completionHandler),
                        )
                        val params = wrapper.paramsFactory.create(skuType, skuIds)
                        val clientClass = wrapper.clientClass
                        val queryMethod = wrapper.queryMethod
                        var client: Any? = null
                        // The instance is checked apart from the class: when the instance is
                        // marked, or the getter throws, client stays null and invokeMethod is
                        // still called with that null receiver.
                        if (!CrashShield.isCrashing(wrapper)) {
                            try {
                                client = wrapper.billingClient
                            } catch (t: Throwable) {
                                // A failing getter is reported against this wrapper instance only,
                                // so the rest of the setup carries on.
                                CrashShield.handleThrowable(wrapper, t)
                            }
                        }
                        // The query method is resolved by the wrapper and invoked on clientClass
                        // with the params and the proxy listener as its arguments.
                        CommonUtils.invokeMethod(clientClass, queryMethod, client, params, listener)
                    } catch (t: Throwable) {
                        CrashShield.handleThrowable(SkuBillingWrapper::class.java, t)
                    }
                }
            }
            2 -> {
                // Kind 2 follows kind 1 for product queries, with two differences: the handler
                // receives the completion runnable wrapped in a one-element array, and no query is
                // made at all when buildParams returns null.
                val wrapper = target as ProductBillingWrapper
                val completionHandler = first as Runnable
                val productType = second as ProductType
                val productIds = third as ArrayList<*>
                if (!CrashShield.isCrashing(ProductBillingWrapper::class.java)) {
                    try {
                        val listener = Proxy.newProxyInstance(
                            wrapper.listenerClass.classLoader,
                            arrayOf(wrapper.listenerClass),
                            ProxyInvocationHandler(wrapper, arrayOf<Any>(completionHandler)),
                        )
                        val params = wrapper.buildParams(productType, productIds)
                        // When params is null the proxy is simply dropped and nothing else happens
                        // in this branch.
                        if (params != null) {
                            val clientClass = wrapper.clientClass
                            val queryMethod = wrapper.queryMethod
                            var client: Any? = null
                            if (!CrashShield.isCrashing(wrapper)) {
                                try {
                                    client = wrapper.billingClient
                                } catch (t: Throwable) {
                                    CrashShield.handleThrowable(wrapper, t)
                                }
                            }
                            CommonUtils.invokeMethod(clientClass, queryMethod, client, params, listener)
                        }
                    } catch (t: Throwable) {
                        // Failures are keyed on ProductBillingWrapper, matching the class check at
                        // the top of this branch.
                        CrashShield.handleThrowable(ProductBillingWrapper::class.java, t)
                    }
                }
            }
            3 -> {
                // Kind 3 sets one analytics user property and resolves the task with null; a null
                // value is passed through unchanged.
                val plugin = target as AnalyticsPlugin
                val name = first as String
                val value = second as String?
                val taskCompletionSource = third as TaskCompletionSource<Void?>
                try {
                    plugin.analytics.setUserProperty(name, value)
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    // Only Exception is caught here, and it becomes the failure of the waiting
                    // task.
                    taskCompletionSource.setException(e)
                }
            }
            4 -> {
                // Kind 4 initializes a FirebaseApp named by second from the config, then blocks
                // until a follow-up task has built the result.
                val f = first as FirebaseConfig
                val taskCompletionSource = third as TaskCompletionSource<FirebaseAppResult>
                val plugin = target as CorePlugin
                try {
                    // messagingSenderId feeds the GCM sender id and trackingId the GA tracking id;
                    // the other fields map to setters of the same meaning.
                    val firebaseOptions =
                        FirebaseOptions.Builder()
                            .setApiKey(f.apiKey)
                            .setApplicationId(f.appId)
                            .setDatabaseUrl(f.databaseUrl)
                            .setGcmSenderId(f.messagingSenderId)
                            .setProjectId(f.projectId)
                            .setStorageBucket(f.storageBucket)
                            .setGaTrackingId(f.trackingId)
                            .build()
                    // Give this thread a looper; fails harmlessly if it already has one
                    try {
                        Looper.prepare()
                    } catch (ignored: java.lang.Exception) {
                    }
                    val googleAppId = f.googleAppId
                    try {
                        if (googleAppId != null) {
                            // The Google app id is stored under the app name before
                            // initialization, so it stays recorded even if initializeApp then
                            // throws.
                            CorePlugin.googleAppIds[second as String] = googleAppId
                        }
                        val firebaseApp =
                            FirebaseApp.initializeApp(plugin.context, firebaseOptions, second as String)
                        // The app is handed to TaskRunnable kind 6 on the shared cached pool, and
                        // Tasks.await blocks this thread until future completes; Tasks.await
                        // throws if called on the main thread, so this branch must run off it.
                        val future = TaskCompletionSource<FirebaseAppResult>()
                        FlutterFirebasePlugin.cachedThreadPool.execute(
                            TaskRunnable(plugin, 6, firebaseApp, future),
                        )
                        taskCompletionSource.setResult(
                            Tasks.await(future.task),
                        )
                    } catch (t: java.lang.Exception) {
                        // Both initialization errors and a failed or interrupted await arrive
                        // here; Tasks.await wraps a failure of future in ExecutionException.
                        taskCompletionSource.setException(t)
                    }
                } catch (e: java.lang.Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            5 -> {
                // Kind 5 predicts an app event for a clicked button from the view JSON, the button
                // text and the listener's screen name, and files the label under pathId.
                val viewData = target as JSONObject
                val buttonText = first as String
                val listener = second as ClickListener
                val pathId = third as String
                if (!CrashShield.isCrashing(ClickListener::class.java)) {
                    try {
                        // The inner catch drops every Exception without a trace, so the outer
                        // catch only ever passes Errors and other non-Exception throwables to
                        // CrashShield.
                        try {
                            // The app name is lowercased with the default locale before it feeds
                            // both feature builders.
                            val appName = Utils.appName(SdkContext.applicationContext()).lowercase(Locale.getDefault())
                            val denseFeatures = FeatureExtractor.denseFeatures(appName, viewData)
                            val textFeature = FeatureExtractor.textFeature(buttonText, listener.screenName, appName)
                            // Without dense features there is nothing to predict, and no history
                            // entry is added.
                            if (denseFeatures != null) {
                                // The model works on batches, so a batch of one is built here and
                                // only element 0 of the answer is read.
                                val predictions = ModelManager.predict(
                                    Task.MTML_APP_EVENT_PREDICTION,
                                    arrayOf(denseFeatures),
                                    arrayOf(textFeature),
                                )
                                if (predictions != null) {
                                    val prediction = predictions[0]
                                    PredictionHistory.add(pathId, prediction)
                                    // Every prediction enters the history, but only labels other
                                    // than "other" are recorded along with the text and dense
                                    // features.
                                    if (prediction != "other") {
                                        FeatureExtractor.record(prediction, buttonText, denseFeatures)
                                    }
                                }
                            }
                        } catch (ignored: Exception) {
                        }
                    } catch (t: Throwable) {
                        CrashShield.handleThrowable(ClickListener::class.java, t)
                    }
                }
            }
            6 -> {
                // Kind 6 records a Flutter error in Crashlytics from the argument map; a missing
                // required key makes requireNonNull throw, and the catch turns that into a task
                // failure.
                val arguments = first as Map<*, *>
                val handler = second as Handler
                val taskCompletionSource = third as TaskCompletionSource<Void?>
                val plugin = target as CrashlyticsPlugin
                try {
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    val exceptionMessage = Objects.requireNonNull(arguments["exception"]) as String
                    // reason is the one optional key, and when present it adds a custom key, a
                    // message suffix and an event for the sink.
                    val reason = arguments["reason"] as String?
                    val information = Objects.requireNonNull(arguments["information"]) as String
                    val fatal = Objects.requireNonNull(arguments["fatal"]) as Boolean
                    val buildId = Objects.requireNonNull(arguments["buildId"]) as String
                    val loadingUnits = Objects.requireNonNull(arguments["loadingUnits"]) as List<String>
                    // An empty buildId is not passed on; loading units are set either way.
                    if (buildId.length > 0) {
                        FlutterFirebaseCrashlyticsInternal.setFlutterBuildId(buildId)
                    }
                    FlutterFirebaseCrashlyticsInternal.setLoadingUnits(loadingUnits)
                    val exception: Throwable
                    if (reason != null) {
                        // For reason "during build" the key holds "thrown during build" and the
                        // message becomes the exception text followed by ". Error thrown during
                        // build.".
                        val crashReason = "thrown $reason"
                        if (plugin.eventSink != null) {
                            // The event is posted through handler, so IndexedRunnable kind 19 runs
                            // on that handler's thread, and only while a sink is attached.
                            handler.post(IndexedRunnable(19, plugin, crashReason))
                        }
                        crashlytics.setCustomKey("flutter_error_reason", crashReason)
                        exception = FlutterError("$exceptionMessage. Error thrown $reason.")
                    } else {
                        exception = FlutterError(exceptionMessage)
                    }
                    crashlytics.setCustomKey("flutter_error_exception", exceptionMessage)
                    val elements = ArrayList<StackTraceElement>()
                    // Each map is converted on its own; entries that toStackTraceElement turns
                    // into null are dropped, and the remaining order replaces the exception's own
                    // stack trace.
                    val errorElements = Objects.requireNonNull(arguments["stackTraceElements"]) as List<Map<String, String>>
                    for (errorElement in errorElements) {
                        val element = CrashlyticsPlugin.toStackTraceElement(errorElement)
                        if (element != null) {
                            elements.add(element)
                        }
                    }
                    exception.stackTrace = elements.toTypedArray()
                    // Empty information adds no log line.
                    if (!information.isEmpty()) {
                        crashlytics.log(information)
                    }
                    // The fatal flag alone picks between the internal fatal path and an ordinary
                    // recordException.
                    if (fatal) {
                        FlutterFirebaseCrashlyticsInternal.recordFatalException(exception)
                    } else {
                        crashlytics.recordException(exception)
                    }
                    // The task resolves only after the exception has been handed to Crashlytics.
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            7 -> {
                // Kind 7 applies config and options to the request's target and completes the
                // future with null; only RuntimeException reaches the completer, anything else
                // escapes run.
                val config = first as RequestConfig
                val options = second as Map<*, *>
                val completer = third as Completer<Any?>
                val request = target as ControlRequest
                try {
                    request.target.apply(config, options)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            // Kind 8 forwards to a static helper with the listener moved ahead of the string, and
            // second passed through uncast.
            8 -> GetRemoteConfigService.a(
                target as GetRemoteConfigService,
                third as OnRemoteConfigReceivedGenericsData,
                first as String,
                second,
            )
            9 -> {
                // Kind 9 is the same step as kind 7, for an OptionsRequest.
                val config = first as RequestConfig
                val options = second as Map<*, *>
                val completer = third as Completer<Any?>
                val request = target as OptionsRequest
                try {
                    request.target.apply(config, options)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            // Kind 10 passes all four slots, cast and in slot order, to a static helper.
            10 -> SolarEngine.a(target as SolarEngine, first as SolarEngineConfig, second as Context, third as String)
            11 -> {
                // Kinds 11 to 14 each forward one WebView client callback over a pigeon channel:
                // the client leads the argument list, then the three callback values, all encoded
                // with the registrar's codec, and the reply goes to a handler built around a
                // NoOpCallback.
                val callback = NoOpCallback(1)
                val client = target as WebViewClientImpl
                val api = client.api
                // For a form resubmission the two Message objects travel as the third and fourth
                // list entries.
                val arguments = listOf(client, first as WebView, second as Message, third as Message)
                val registrar = api.registrar
                val codec = registrar.codec()
                MessageChannel(
                    registrar.messenger as Messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission",
                    codec,
                    null,
                ).send(arguments, ReplyHandler(12, callback))
            }
            12 -> {
                val callback = NoOpCallback(1)
                val client = target as WebViewClientImpl
                val api = client.api
                // For an SSL error the handler and the error object travel as the third and fourth
                // list entries.
                val arguments = listOf(client, first as WebView, second as SslErrorHandler, third as SslError)
                val registrar = api.registrar
                val codec = registrar.codec()
                MessageChannel(
                    registrar.messenger as Messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError",
                    codec,
                    null,
                ).send(arguments, ReplyHandler(13, callback))
            }
            13 -> {
                val callback = NoOpCallback(1)
                val client = target as WebViewClientImpl
                val api = client.api
                // For a request error the reply is handled by ResultReply rather than
                // ReplyHandler.
                val arguments = listOf(client, first as WebView, second as WebResourceRequest, third as WebResourceError)
                val registrar = api.registrar
                val codec = registrar.codec()
                MessageChannel(
                    registrar.messenger as Messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                    codec,
                    null,
                ).send(arguments, ResultReply(2, callback))
            }
            14 -> {
                val callback = NoOpCallback(1)
                val client = target as WebViewClientImpl
                val api = client.api
                // For an HTTP error the response object travels last, and the reply handler is
                // built with kind 2.
                val arguments = listOf(client, first as WebView, second as WebResourceRequest, third as WebResourceResponse)
                val registrar = api.registrar
                val codec = registrar.codec()
                MessageChannel(
                    registrar.messenger as Messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError",
                    codec,
                    null,
                ).send(arguments, ReplyHandler(2, callback))
            }
            // Kind 15, like kinds 16, 17, 18 and 21, casts the slots to fixed types and passes
            // them in order to a static helper of the target's class.
            15 -> EventLibraryManager.a(
                target as EventLibraryManager,
                first as String,
                second as Array<String>,
                third as EventLibraryManager.EventLibraryDatabaseResultListener,
            )
            16 -> MediaSourceEventListener.EventDispatcher.d(
                target as MediaSourceEventListener.EventDispatcher,
                first as MediaSourceEventListener,
                second as MediaSource.MediaPeriodId,
                third as MediaLoadData,
            )
            17 -> UserMetadata.c(target as UserMetadata, first as String, second as Map<*, *>, third as List<*>)
            18 -> SolarEngineFileLogger.a(target as SolarEngineFileLogger, first as String, second as String, third as String)
            19 -> {
                // Kind 19 takes only the window index from the dispatcher and hands it to the
                // listener together with the period id and load data.
                val windowIndex = (target as MediaSourceEventListener.EventDispatcher).windowIndex
                val loadData = third as MediaLoadData
                (first as MediaSourceEventListener).dispatch(windowIndex, second as MediaSource.MediaPeriodId, loadData)
            }
            // Kind 20 reports an error with first as a String, second as a nullable String and
            // third uncast; the else branch makes the same call on the result's delegate.
            20 -> (target as ReplyResult).error(first as String, second as String?, third)
            21 -> DefaultScheduler.b(
                target as DefaultScheduler,
                first as TransportContext,
                second as TransportScheduleCallback,
                third as EventInternal,
            )
            // Kinds 22 to 24 replay one camera capture callback each on the wrapped
            // CaptureCallback, passing session, request and then result, partial result or failure
            // in slot order.
            22 -> ((target as CaptureCallbackWrapper).callback as CameraCaptureSession.CaptureCallback)
                .onCaptureCompleted(first as CameraCaptureSession, second as CaptureRequest, third as TotalCaptureResult)
            23 -> ((target as CaptureCallbackWrapper).callback as CameraCaptureSession.CaptureCallback)
                .onCaptureProgressed(first as CameraCaptureSession, second as CaptureRequest, third as CaptureResult)
            24 -> ((target as CaptureCallbackWrapper).callback as CameraCaptureSession.CaptureCallback)
                .onCaptureFailed(first as CameraCaptureSession, second as CaptureRequest, third as CaptureFailure)
            else -> ((target as ReplyResult).delegate as ReplyResult).error(first as String, second as String?, third)
        }
    }
}
