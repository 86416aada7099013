/*
 * Runs one of many unrelated jobs, picked by taskId, whenever an executor or handler calls run().
 * The class keeps no state of its own: each branch casts firstArg, secondArg and thirdArg to the
 * types that branch expects and works only on those objects, so a caller must pair each id with
 * arguments of matching types, or a ClassCastException is thrown. Branches that are handed a
 * TaskCompletionSource settle it with setResult on success or setException on any Exception.
 * Branches that hand work onward use a message channel, a future callback or an executor.
 */
package app.tasks

import camera.SurfaceRequestHandle

import cameraimpl.SourceTimebase
import cameraimpl.StateListener
import cameraimpl.StateObserver
import cameraimpl.SurfaceNode
import cameraimpl.SurfaceNodeImpl

import camerabridge.CallbackDispatcher
import web.InstanceManager
import camerabridge.ReplyDispatcher
import channel.ReplyChannel

import recording.DelayedTask
import recording.FrameUpdateListener
import recording.RecorderSurfaceHandler
import recording.RecordingSpec
import recording.SessionConfigurer
import recording.SessionFutureResolver
import recording.StreamCallback
import recording.VideoRecorder

import login.LoginHandler
import login.LoginRequest
import login.NativeLoginHandler

import webview.NoOpCallback
import webview.ReplyHandler
import webview.WebViewClientImpl

import encoder.EncodeFailure
import encoder.EncoderEvents
import encoder.ObserverRegistry
import encoder.SurfaceEncoderInput
import encoder.VideoEncoder

import channels.MessageChannel
import channels.ValueHolder

import codecs.DefaultApiCodec

import futures.FailedFuture
import futures.FutureUtils

import futurecallbacks.FutureListener

import provider.CameraProviderHandle

import lambdas.StatelessCallback

import analytics.AnalyticsPlugin

import firebasecore.CorePlugin
import webview.pigeon.FirebaseAppResult

import maps.ResultMap

import crashlytics.CrashlyticsPlugin

import remoteconfig.RemoteConfigHandler

import session.EncoderSession
import session.EntrySource
import session.FlagHolder

import entries.EntryProcessor

import modes.SwitchState

import executors.OrderedExecutor

import media.StateNames

import logging.AppLogger

import states.EnumOrdinal

import threading.Threads

import sdk.SdkException
import sdk.ServiceException

import audio.AudioSourceRelease
import audio.AudioStreamHolder
import audio.RecordingCallback

import audiocompat.AudioRecordCompat

import quirks.Quirks

import playback.PlayerQueueUpdater

import playbackstats.PeriodQueueTracker

import shield.CrashShield

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.source.MediaSource
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.CustomSignals
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.reyun.remote.config.OnRemoteConfigReceivedData
import com.reyun.remote.config.api.GetRemoteConfigService
import com.reyun.solar.engine.h5bridge.NativeInteractiveH5Util

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.AbstractMap
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

/**
 * Holds one job's id and its three untyped arguments until run() is called. Argument order is
 * fixed per id; some branches read thirdArg before secondArg. Any id outside 0..28 falls through
 * to the observer-registration branch at the end of run().
 */
class TaskRunnable(
    val firstArg: Any?,
    val taskId: Int,
    val secondArg: Any?,
    val thirdArg: Any?
) : Runnable {

    /**
     * The second Int is discarded and taskId is always 27, so an instance built this way
     * dispatches an encode failure built from the message and cause to the given events object.
     */
    constructor(
        events: EncoderEvents,
        ignoredTaskId: Int,
        message: String?,
        cause: Throwable?
    ) : this(firstArg = events, taskId = 27, secondArg = message, thirdArg = cause)

    /**
     * Each id selects exactly one branch; nothing is returned, and exceptions not caught inside a
     * branch propagate to the thread running this Runnable.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                val wrapperRef = firstArg as Ref.ObjectRef<*>
                val version = secondArg as BillingClientVersion
                val context = thirdArg as Context
                // Skipped entirely once CrashShield has marked PurchaseAutoLogger as crashing. A
                // throw here is reported under that class, so later runs skip as well.
                if (!CrashShield.isCrashing(PurchaseAutoLogger::class.java)) {
                    // The wrapper is taken from the ObjectRef only at run time, so whatever was
                    // stored in element by then is the object used.
                    try {
                        (wrapperRef.element as BillingWrapper).queryPurchaseHistory(
                            ProductType.SUBS,
                            PurchaseHistoryTask(version, context, 1)
                        )
                    } catch (e: Throwable) {
                        // A throw inside this call, including a ClassCastException from the
                        // element cast, is reported rather than rethrown.
                        CrashShield.handleThrowable(PurchaseAutoLogger::class.java, e)
                    }
                }
            }
            1 -> {
                // Queries purchase history through reflection: a dynamic proxy stands in for the
                // listener interface, and the query method is invoked on the billing client with
                // the product type's string.
                val wrapper = firstArg as LegacyBillingWrapper
                val productType = secondArg as ProductType
                val completionHandler = thirdArg as Runnable
                if (!CrashShield.isCrashing(LegacyBillingWrapper::class.java)) {
                    try {
                        // The proxy implements only listenerClass, loaded by that class's own
                        // loader; every call on it goes to PurchaseHistoryProxyHandler along with
                        // the product type and completion handler.
                        val listener = Proxy.newProxyInstance(
                            wrapper.listenerClass.classLoader,
                            arrayOf(wrapper.listenerClass),
                            PurchaseHistoryProxyHandler(wrapper, productType, completionHandler)
                        )
                        val clientClass = wrapper.billingClientClass
                        val queryMethod = wrapper.queryPurchaseHistoryAsyncMethod
                        // If reading the client throws, or the wrapper instance is already marked
                        // as crashing, billingClient stays null and the query is still invoked
                        // with a null receiver.
                        var billingClient: Any? = null
                        if (!CrashShield.isCrashing(wrapper)) {
                            try {
                                billingClient = wrapper.billingClient
                            } catch (e: Throwable) {
                                CrashShield.handleThrowable(wrapper, e)
                            }
                        }
                        // A failure here, including one from a null receiver, lands in the outer
                        // catch and is reported under LegacyBillingWrapper's class.
                        CommonUtils.invokeMethod(clientClass, queryMethod, billingClient, productType.type, listener)
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(LegacyBillingWrapper::class.java, e)
                    }
                }
            }
            2 -> {
                // Same flow as the branch above, but the query takes a params object built through
                // a reflected builder chain instead of the raw type string.
                val wrapper = firstArg as ModernBillingWrapper
                val productType = secondArg as ProductType
                val completionHandler = thirdArg as Runnable
                if (!CrashShield.isCrashing(ModernBillingWrapper::class.java)) {
                    try {
                        val classLoader = wrapper.listenerClass.classLoader
                        val interfaces = arrayOf(wrapper.listenerClass)
                        // The handler gets the product type and completion handler packed into one
                        // array, in that order.
                        val handlerArgs = arrayOf<Any>(productType, completionHandler)
                        val listener = Proxy.newProxyInstance(
                            classLoader,
                            interfaces,
                            ModernPurchaseHistoryHandler(wrapper, handlerArgs)
                        )
                        val clientClass = wrapper.billingClientClass
                        val queryMethod = wrapper.queryPurchaseHistoryAsyncMethod
                        var billingClient: Any? = null
                        if (!CrashShield.isCrashing(wrapper)) {
                            try {
                                billingClient = wrapper.billingClient
                            } catch (e: Throwable) {
                                CrashShield.handleThrowable(wrapper, e)
                            }
                        }
                        val builderClass = wrapper.paramsBuilderClass
                        // Stays null if any reflective step of the builder chain throws, or if the
                        // wrapper instance is marked as crashing; the query is then invoked with
                        // null params.
                        var params: Any? = null
                        if (!CrashShield.isCrashing(wrapper)) {
                            try {
                                // newBuilder is invoked with a null receiver, i.e. as a static
                                // method on paramsClass; the next two calls then run on the
                                // builder it returns.
                                val builder = CommonUtils.invokeMethod(wrapper.paramsClass, wrapper.newBuilderMethod, null)
                                val typedBuilder = CommonUtils.invokeMethod(
                                    builderClass,
                                    wrapper.setProductTypeMethod,
                                    builder,
                                    productType.type
                                )
                                params = CommonUtils.invokeMethod(builderClass, wrapper.buildMethod, typedBuilder)
                            } catch (e: Throwable) {
                                CrashShield.handleThrowable(wrapper, e)
                            }
                        }
                        CommonUtils.invokeMethod(clientClass, queryMethod, billingClient, params, listener)
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(ModernBillingWrapper::class.java, e)
                    }
                }
            }
            3 -> {
                // The holder's value must be a MutableLiveData. The previous observer is removed
                // before the new one is attached, so at most one of the pair stays registered
                // after this branch.
                val liveData: LiveData = (firstArg as ValueHolder).value as MutableLiveData
                val previousObserver = secondArg as StateObserver?
                if (previousObserver != null) {
                    liveData.removeObserver(previousObserver)
                }
                // observeForever keeps this observer active regardless of any lifecycle until it
                // is removed, so the next run of this branch must receive it as secondArg.
                liveData.observeForever(thirdArg as StateObserver?)
            }
            4 -> {
                // providerFuture.get() blocks this thread until the provider is ready; a failure
                // or interruption there reaches the catch and is sent back through result.error.
                val providerFuture = secondArg as ListenableFuture<*>
                val result = thirdArg as ReplyChannel
                val hostApi = firstArg as MessageChannel
                val instanceRegistry = hostApi.target as InstanceManager
                try {
                    val provider = providerFuture.get() as CameraProviderHandle
                    val messenger = hostApi.messenger
                    // A provider seen for the first time is given an identifier and announced to
                    // the Dart side over the create channel as a one-element list. A provider
                    // already known skips that step and only has its existing identifier returned.
                    if (!instanceRegistry.containsInstance(provider)) {
                        val reply = StatelessCallback()
                        val identifier = instanceRegistry.addHostCreatedInstance(provider)
                        val channel = MessageChannel(
                            messenger,
                            "dev.flutter.pigeon.ProcessCameraProviderFlutterApi.create",
                            DefaultApiCodec(),
                            null
                        )
                        val list = Collections.singletonList(identifier)
                        channel.send(ArrayList(list), ReplyDispatcher(12, reply))
                    }
                    // getIdentifier finds an entry for both new and known providers, since a new
                    // one was added just above.
                    result.success(instanceRegistry.getIdentifier(provider))
                } catch (e: Exception) {
                    result.error(e)
                }
            }
            5 -> {
                // Sets the analytics user id, then completes with null; an exception from either
                // step is delivered through the completion source instead.
                val primaryAnalyticsHolder = firstArg as AnalyticsPlugin
                val userid = secondArg as String?
                val completionSource = thirdArg as TaskCompletionSource<Any?>
                try {
                    val analytics = primaryAnalyticsHolder.analytics
                    analytics.setUserId(userid)
                    completionSource.setResult(null)
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
            }
            6 -> {
                val firebaseApp = secondArg as FirebaseApp
                val completionSource = thirdArg as TaskCompletionSource<Any?>
                try {
                    val name = firebaseApp.name
                    // All fields are gathered before the response object is built, so a failure in
                    // any getter or in the awaited constants call reaches setException without a
                    // partial result.
                    val optionsMap = CorePlugin.optionsToMessage(firebaseApp.options)
                    val isDataCollectionDefaultEnabled = firebaseApp.isDataCollectionDefaultEnabled
                    // Tasks.await blocks until the constants task finishes and throws on the main
                    // thread, so this branch has to run on a background executor; such a throw is
                    // caught below.
                    val pluginConstants =
                        Tasks.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(firebaseApp))
                    val firebaseAppRespose = FirebaseAppResult()
                    // The name and pluginConstants checks throw IllegalStateException, which the
                    // catch turns into a failed task rather than a response with null fields.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    firebaseAppRespose.name = name
                    firebaseAppRespose.options = optionsMap
                    firebaseAppRespose.isAutomaticDataCollectionEnabled = isDataCollectionDefaultEnabled
                    if (pluginConstants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    firebaseAppRespose.pluginConstants = pluginConstants
                    completionSource.setResult(firebaseAppRespose)
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
            }
            7 -> {
                val sourceFromMethodCallHandler = secondArg as TaskCompletionSource<Any?>
                val firebaseApp = thirdArg as FirebaseApp
                val crashlyticsAndroidHandler = firstArg as CrashlyticsPlugin
                try {
                    // Only the default app, named "[DEFAULT]", gets the collection flag. For any
                    // other app the result is an empty map, and the flag is always read from
                    // FirebaseApp.getInstance().
                    val settings: AbstractMap<String, Any?> = ResultMap()
                    if (firebaseApp.name.equals("[DEFAULT]")) {
                        settings["isCrashlyticsCollectionEnabled"] =
                            CrashlyticsPlugin.readCollectionEnabled(crashlyticsAndroidHandler, FirebaseApp.getInstance())
                    }
                    sourceFromMethodCallHandler.setResult(settings)
                } catch (e: Exception) {
                    sourceFromMethodCallHandler.setException(e)
                }
            }
            8 -> {
                val methodCall = secondArg as Map<*, *>
                val sourceFromMethodCallHandler = thirdArg as TaskCompletionSource<Any?>
                val crashlyticsAndroidHandler = firstArg as CrashlyticsPlugin
                try {
                    // requireNonNull throws NullPointerException when the call has no "enabled"
                    // key; that is caught below and fails the task before anything is changed.
                    val isCrashlyticsCollectionEnabled =
                        Objects.requireNonNull(methodCall["enabled"]) as Boolean?
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isCrashlyticsCollectionEnabled)
                    val settings: AbstractMap<String, Any?> = ResultMap()
                    // The flag is read back after being set, so the result reports the value now
                    // in effect rather than just echoing the input.
                    settings["isCrashlyticsCollectionEnabled"] =
                        CrashlyticsPlugin.readCollectionEnabled(crashlyticsAndroidHandler, FirebaseApp.getInstance())
                    sourceFromMethodCallHandler.setResult(settings)
                } catch (e: Exception) {
                    sourceFromMethodCallHandler.setException(e)
                }
            }
            9 -> {
                val app = firstArg as FirebaseApp
                val completionSource = thirdArg as TaskCompletionSource<Any?>
                try {
                    // Builds the result from a HashMap copy of the settings map and adds a
                    // "parameters" entry holding every current config value converted to a map.
                    val remoteConfigPlugin = FirebaseRemoteConfig.getInstance(app)
                    val settings = RemoteConfigHandler.configSettings(remoteConfigPlugin)
                    val pigeonRemoteConfigSettings = HashMap(settings)
                    val allFlutterAndroid: Map<String, FirebaseRemoteConfigValue> = remoteConfigPlugin.all
                    pigeonRemoteConfigSettings["parameters"] = RemoteConfigHandler.parametersToMap(allFlutterAndroid)
                    completionSource.setResult(pigeonRemoteConfigSettings)
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
            }
            10 -> {
                val pairs = firstArg as Map<*, *>
                val config = secondArg as FirebaseRemoteConfig
                val completionSource = thirdArg as TaskCompletionSource<Any?>
                try {
                    val customSignalsBuilder = CustomSignals.Builder()

                    // Only String, Long, Int, Double and null values are forwarded; an Int is
                    // widened to Long, e.g. 5 becomes 5L. Any other value type, such as Boolean or
                    // Float, matches no branch and is skipped without error.
                    for (pair in pairs.entries) {
                        val key = pair.key as String?
                        val value = pair.value
                        when (value) {
                            is String -> {
                                customSignalsBuilder.put(key, value)
                            }
                            is Long -> {
                                customSignalsBuilder.put(key, value)
                            }
                            is Int -> {
                                customSignalsBuilder.put(key, value.toLong())
                            }
                            is Double -> {
                                customSignalsBuilder.put(key, value)
                            }
                            null -> {
                                // The null is cast to String so the put overload for strings is
                                // chosen, which stores the key with a null value.
                                customSignalsBuilder.put(key, null as String?)
                            }
                        }
                    }

                    val customSignals = customSignalsBuilder.build()
                    // Blocks until the signals are applied; the task completes with null only
                    // after that, and a failure reaches setException.
                    Tasks.await(config.setCustomSignals(customSignals))
                    completionSource.setResult(null)
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
            }
            11 -> {
                val call = secondArg as Map<*, *>
                val completionSource = thirdArg as TaskCompletionSource<Any?>
                try {
                    val messaging = FirebaseMessaging.getInstance()
                    // A missing key throws NullPointerException, and a non-Boolean value throws
                    // ClassCastException; both end in setException.
                    val enabled = Objects.requireNonNull(call["enabled"]) as Boolean
                    messaging.isAutoInitEnabled = enabled
                    val result: AbstractMap<String, Any?> = ResultMap()
                    // The flag is read back from messaging after the write, not copied from the
                    // input.
                    result["isAutoInitEnabled"] = messaging.isAutoInitEnabled
                    completionSource.setResult(result)
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
            }
            12 -> {
                // Runs exactly one of the two runnables, picked by the flag's value at run time.
                if ((firstArg as FlagHolder).enabled) (secondArg as Runnable).run() else (thirdArg as Runnable).run()
            }
            13 -> {
                (firstArg as EntryProcessor).process(secondArg as EntrySource?, thirdArg as Map.Entry<*, *>?)
            }
            14 -> {
                // The service and callback are passed before the string, reversing the order in
                // which this task stores them.
                GetRemoteConfigService.c(
                    firstArg as GetRemoteConfigService,
                    thirdArg as OnRemoteConfigReceivedData?,
                    secondArg as String?
                )
            }
            15 -> {
                // Same choice as id 12, driven by the active flag of a SwitchState.
                if ((firstArg as SwitchState).active) (secondArg as Runnable).run() else (thirdArg as Runnable).run()
            }
            16 -> {
                val method = firstArg as Method
                val args = secondArg
                val onResultFunc = thirdArg as String?
                NativeInteractiveH5Util.a(method, args, onResultFunc)
            }
            17 -> {
                // Replaces the recorder's pending surface request. A previous request not yet
                // serviced is first told that no surface will come, so it is not left waiting once
                // replaced.
                val recorder = firstArg as VideoRecorder
                val previousRequest = recorder.latestSurfaceRequest
                if (previousRequest != null && !previousRequest.isServiced()) {
                    previousRequest.willNotProvideSurface()
                }
                val surfaceRequest = secondArg as SurfaceRequestHandle?
                val timebase = thirdArg as SourceTimebase?
                recorder.latestSurfaceRequest = surfaceRequest
                // Both fields are stored before configureInternal runs, so that call and anything
                // it reaches see the new request and timebase.
                recorder.videoSourceTimebase = timebase
                recorder.configureInternal(surfaceRequest, timebase, true)
            }
            18 -> {
                val surfaceHandler = firstArg as RecorderSurfaceHandler
                val surfaceRequest = secondArg as SurfaceRequestHandle
                // A request already serviced, or a current session in state 1 or 3 already bound
                // to this same request, skips setup and only logs the warning at the end.
                val serviced = surfaceRequest.isServiced()
                val recorder = surfaceHandler.recorder
                if (!serviced) {
                    val currentSession = recorder.encoderSession
                    // In states 1 and 3 a session already set up with this request is kept.
                    val alreadyConfigured = when (EnumOrdinal.of(currentSession.state)) {
                        0, 2, 4 -> false
                        1, 3 -> currentSession.surfaceRequest === surfaceRequest
                        else -> throw IllegalStateException(
                            "State " + StateNames.describe(currentSession.state) + " is not handled"
                        )
                    }
                    if (!alreadyConfigured) {
                        val sequentialExecutor = recorder.sequentialExecutor
                        val videoEncoderExecutor =
                            EncoderSession(recorder.encoderFactory, sequentialExecutor, recorder.executor)
                        val mediaSpec = VideoRecorder.currentValue(recorder.mediaSpecSource) as RecordingSpec?
                        val profiles = recorder.encoderProfiles
                        val future: ListenableFuture<*>

                        // Check the session state to see if reconfigure is allowed.
                        if (EnumOrdinal.of(videoEncoderExecutor.state) != 0) {
                            // A session not in state 0 gets an already-failed future; the callback
                            // added at the end still runs on it and receives the failure.
                            future = FailedFuture(
                                IllegalStateException(
                                    "configure() shouldn't be called in " + StateNames.describe(videoEncoderExecutor.state)
                                ),
                                1
                            )
                        } else {
                            // The state is set to 2 and the request stored before any future is
                            // created, so the resolvers and configurer built next see the session
                            // already marked as configuring.
                            videoEncoderExecutor.state = 2
                            videoEncoderExecutor.surfaceRequest = surfaceRequest

                            AppLogger.debug("VideoEncoderSession", "Create VideoEncoderSession: $videoEncoderExecutor")
                            // Two resolvers with modes 0 and 1 create the released and closed
                            // futures; each resolver is handed the session so it can keep the
                            // completer it is given.
                            videoEncoderExecutor.releasedFuture =
                                CallbackToFutureAdapter.getFuture(SessionFutureResolver(videoEncoderExecutor, 0))
                            videoEncoderExecutor.closedFuture =
                                CallbackToFutureAdapter.getFuture(SessionFutureResolver(videoEncoderExecutor, 1))

                            val timebase = thirdArg as SourceTimebase?
                            val startFuture =
                                CallbackToFutureAdapter.getFuture(
                                    SessionConfigurer(
                                        videoEncoderExecutor,
                                        surfaceRequest,
                                        timebase,
                                        profiles,
                                        mediaSpec
                                    )
                                )
                            // The start callback runs on the session's own sequential executor; it
                            // is attached to the raw start future, not the wrapper made below.
                            FutureUtils.addCallback(
                                startFuture,
                                FutureListener(videoEncoderExecutor, 28),
                                videoEncoderExecutor.sequentialExecutor as OrderedExecutor
                            )
                            // The callback at the end gets a wrapper, so cancelling what the
                            // caller holds does not cancel the start future itself.
                            future = FutureUtils.nonCancellationPropagating(startFuture)
                        }
                        recorder.encoderSession = videoEncoderExecutor
                        // Receives the outcome of configuring, success or failure, together with
                        // the handler and the new session, on the recorder's sequential executor.
                        val fn = CallbackDispatcher(24, surfaceHandler, videoEncoderExecutor)
                        FutureUtils.addCallback(future, fn, sequentialExecutor)
                        // Returning here skips the warning, which is reached only when setup is
                        // skipped.
                        return
                    }
                }
                AppLogger.warn("Recorder",
                    "Ignore the SurfaceRequest " + surfaceRequest +
                        " isServiced: " + surfaceRequest.isServiced() +
                        " VideoEncoderSession: " + recorder.encoderSession +
                        " has been configured with a persistent in-progress recording.")
            }
            19 -> {
                // Fails fast off the main thread, since the flag and both listener lists are
                // changed here without other synchronization.
                CommonUtils.checkState(Threads.isMainThread(), "Surface update cancellation should only occur on main thread.")
                val isCancelledFlag = firstArg as AtomicBoolean
                // The flag is set before the listener is removed, so the flag reads as cancelled
                // no matter which list held the listener.
                isCancelledFlag.set(true)
                val runOnFrameUpdate = thirdArg as FrameUpdateListener?
                val surfaceNode: SurfaceNode = secondArg as SurfaceNodeImpl
                (surfaceNode.output.listeners as ArrayList<Any?>).remove(runOnFrameUpdate)
                // Removing from both lists covers a listener still pending and one already
                // attached; removing an absent listener changes nothing.
                surfaceNode.pendingListeners.remove(runOnFrameUpdate)
            }
            20 -> {
                val loginHandler = firstArg as LoginHandler
                val request = secondArg as LoginRequest
                val values = thirdArg as Bundle
                try {
                    // completeLogin with values runs only if processValues returned normally; an
                    // SdkException from either call completes the login with that error and null
                    // values instead.
                    loginHandler.processValues(request, values)
                    loginHandler.completeLogin(request, values, null)
                } catch (ex: SdkException) {
                    loginHandler.completeLogin(request, null, ex)
                }
            }
            21 -> {
                // Success and failure end in different handler calls, so the login ends in exactly
                // one of them unless an exception other than SdkException escapes run().
                val loginHandler = firstArg as NativeLoginHandler
                val request = secondArg as LoginRequest
                val extras = thirdArg as Bundle
                try {
                    loginHandler.processExtras(request, extras)
                    loginHandler.handleSuccess(request, extras)
                } catch (e: ServiceException) {
                    // A service error passes its type, message and code, the code turned into a
                    // string; any other SdkException passes only its message, with null type and
                    // code.
                    val requestError = e.error
                    loginHandler.handleError(request,
                        requestError.errorType,
                        requestError.errorMessage(),
                        requestError.errorCode.toString())
                } catch (e: SdkException) {
                    loginHandler.handleError(request, null, e.message, null)
                }
            }
            22 -> {
                val self = firstArg as AudioSourceRelease
                // Registration is accepted only in state 0. States 1 and 2 throw AssertionError,
                // and any other ordinal leaves both fields unchanged.
                when (EnumOrdinal.of(self.state)) {
                    0 -> {
                        self.callbackExecutor = secondArg as OrderedExecutor?
                        self.callback = thirdArg as CallbackDispatcher?
                    }
                    1, 2 -> throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                }
            }
            23 -> {
                val stream = (firstArg as AudioStreamHolder).stream
                val callback = secondArg as StreamCallback?
                val recordExecutor = thirdArg as OrderedExecutor?
                CommonUtils.checkState(!stream.started.get(), "AudioStream can not be started when setCallback.")
                stream.checkNotReleased()
                stream.callback = callback
                stream.callbackExecutor = recordExecutor
                // Below Android Q only the callback and executor are stored; the platform
                // recording callback is not used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val recordingCallback = stream.recordingCallback
                    if (recordingCallback != null) {
                        // Any registered callback is unregistered first, so the stream never holds
                        // two registrations at once.
                        AudioRecordCompat.unregisterRecordingCallback(stream.audioRecord, recordingCallback)
                    }
                    if (callback == null) {
                        // A null callback only unregisters; the object is dropped so that it is
                        // not unregistered again while it is not registered.
                        stream.recordingCallback = null
                    } else {
                        if (stream.recordingCallback == null) {
                            // One RecordingCallback object is kept and reused across calls, then
                            // registered again with the new executor.
                            stream.recordingCallback = RecordingCallback(stream)
                        }
                        AudioRecordCompat.registerRecordingCallback(stream.audioRecord, recordExecutor, stream.recordingCallback)
                    }
                }
            }
            24 -> {
                // The reply from the Dart side goes to ReplyHandler mode 6 with a NoOpCallback;
                // nothing waits for it here.
                val result = NoOpCallback(1)
                val messageChannelIdentifier = firstArg as WebViewClientImpl
                val clientApi = messageChannelIdentifier.api
                val view = secondArg as WebView
                val request = thirdArg as ClientCertRequest
                val channelName =
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest"
                val registrar = clientApi.registrar
                val codec = registrar.codec()
                // A new channel is opened on each call, with the registrar's codec and messenger,
                // for the client-certificate callback; the message carries the client, the view
                // and the request, in that order.
                val androidChannel = MessageChannel(registrar.messenger, channelName, codec, null)
                androidChannel.send(
                    listOf(
                        messageChannelIdentifier,
                        view,
                        request
                    ), ReplyHandler(6, result)
                )
            }
            25 -> {
                // Same pattern as id 24, on the requestLoading channel, with ReplyHandler mode 7
                // taking the reply.
                val result = NoOpCallback(1)
                val messageChannelIdentifier = firstArg as WebViewClientImpl
                val clientApi = messageChannelIdentifier.api
                val view = secondArg as WebView
                val request = thirdArg as WebResourceRequest
                val channelName =
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading"
                val registrar = clientApi.registrar
                val codec = registrar.codec()
                val androidChannel = MessageChannel(registrar.messenger, channelName, codec, null)

                androidChannel
                    .send(
                        listOf(
                            messageChannelIdentifier,
                            view,
                            request
                        ), ReplyHandler(7, result)
                    )
            }
            26 -> {
                val queueUpdater = firstArg as PlayerQueueUpdater
                val newItemsBuilder = secondArg as ImmutableList.Builder<MediaSource.MediaPeriodId>
                val newItems = newItemsBuilder.build()
                val collector = queueUpdater.analyticsCollector
                val player = collector.player
                val queueTracker = collector.queueTracker

                // The queue is always replaced, even with an empty list. The playing and reading
                // periods change only when the list has entries, so thirdArg is cast only then and
                // may be of any type otherwise.
                queueTracker.queue = ImmutableList.copyOf(newItems)
                if (!newItems.isEmpty()) {
                    // The first new item becomes the playing period; for a queue [a, b, c] that is
                    // a, while the reading period comes from thirdArg.
                    queueTracker.playingPeriod = newItems[0]
                    queueTracker.readingPeriod = thirdArg as MediaSource.MediaPeriodId
                }
                // The current period is looked up only when it is unset, so an existing value
                // survives queue updates.
                if (queueTracker.currentPeriod == null) {
                    queueTracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(
                        player,
                        queueTracker.queue,
                        queueTracker.playingPeriod,
                        queueTracker.period
                    )
                }
                // Timelines are refreshed last, after the queue and periods above have been set.
                queueTracker.updateTimelines(player.currentTimeline())
            }
            27 -> {
                val errorMessage = secondArg as String?
                val error = thirdArg as Throwable?
                val events = firstArg as EncoderEvents
                // Wraps the message and cause, either of which may be null, into one failure event
                // dispatched to the events object.
                events.dispatch(EncodeFailure(errorMessage, error))
            }
            28 -> {
                val encoder = firstArg as VideoEncoder
                val list = secondArg as ArrayList<*>
                val stopCallback = thirdArg as Runnable

                // In state 8 the codec is left untouched; otherwise it is flushed or stopped
                // before the callback runs.
                if (encoder.state != 8) {
                    if (!list.isEmpty()) {
                        AppLogger.debug(encoder.tag, "encoded data and input buffers are returned")
                    }
                    // The codec is flushed instead of stopped only for surface input when no stop
                    // was signalled and the device has no quirk for this crash; flushedAfterStop
                    // records that choice.
                    if (encoder.input is SurfaceEncoderInput
                        && !encoder.stopSignalled
                        && Quirks.deviceQuirks.find(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
                    ) {
                        encoder.mediaCodec.flush()
                        encoder.flushedAfterStop = true
                    } else {
                        encoder.mediaCodec.stop()
                    }
                }
                // The callback runs before the state is read again, so a state it sets decides
                // what follows: 7 releases, and anything else goes back to state 1.
                stopCallback.run()
                val stateAfterStop = encoder.state
                if (stateAfterStop == 7) {
                    encoder.releaseInternal()
                } else {
                    // A reset is skipped after a flush, since the flushed codec is reused as it
                    // is.
                    if (!encoder.flushedAfterStop) {
                        encoder.reset()
                    }
                    encoder.setState(1)
                    // From state 5 the encoder is restarted; from state 6 it is restarted and then
                    // paused at once.
                    if (stateAfterStop == 5 || stateAfterStop == 6) {
                        encoder.start()
                        if (stateAfterStop == 6) {
                            encoder.pause()
                        }
                    }
                }
            }
            else -> {
                // Every id outside 0..28 lands here. The listener is registered with its executor,
                // and putting a listener already present replaces its executor.
                val registry = firstArg as ObserverRegistry
                val listener = secondArg as StateListener
                val executor = thirdArg as Executor
                registry.observers.put(listener, executor)
                // Right after registering, the current value is posted to the listener on its own
                // executor, so the listener gets the state as it stood at registration without
                // waiting for the next change.
                executor.execute(
                    DelayedTask(
                        20,
                        listener,
                        registry.currentValue
                    )
                )
            }
        }
    }
}
