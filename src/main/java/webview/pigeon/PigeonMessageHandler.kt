/*
 * Adapts a single object to many unrelated callback interfaces (WebView messaging, billing
 * replies, future completers, sample collection and engine listeners) by casting target to
 * whatever type the called method needs. Where one method serves several roles, kind picks the
 * branch. A handler built with a target that doesn't match the role being called fails with
 * ClassCastException at call time. The message path decodes positional list arguments, registers
 * objects with the instance manager and answers through MessageReply, while reply turns an
 * incoming answer into a Result for a LoadCallback. The billing helpers first convert a
 * MessageEnvelope through IdentifierCodec and then hand a built reply object to a ReplyChannel or
 * PurchaseHistoryListener; no state is held besides target and kind.
 */
package webview.pigeon

import callbacks.ResultCallback

import channel.ReplyChannel

import surface.SettableFutureHolder
import surface.SurfaceOutputHolder

import billing.PurchasesReply
import billing.PurchaseHistoryReply
import billing.IdentifierReply
import billing.PurchaseRecord
import billing.SessionIdRequest
import billing.PurchaseHistoryListener

import recording.DelayedTask

import web.CallbackHost
import web.HostApi
import web.InstanceManager
import web.JavaScriptDialogCallback
import web.LoadCallback
import web.SslErrorHostApi
import web.SslErrorType
import app.errors.WebError
import web.WebStorageHandler
import web.WebViewCallbacks

import messaging.MessageHandler
import messaging.MessageReply

import mapping.FutureMapper

import consumer.ConsumerListener

import envelope.MessageEnvelope

import codec.IdentifierCodec

import activity.ActivityAware

import audio.AudioSourceRelease

import state.StateListener

import samples.SampleBuffer
import samples.SampleEntry
import samples.SampleInfo

import bytes.ByteUtils

import result.CompletionEvent
import result.ResultListener

import androidx.concurrent.futures.CallbackToFutureAdapter

import android.net.http.SslError
import io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonUtils
import android.view.View
import android.webkit.WebStorage

import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture
import com.reyun.solar.engine.core.DependencyProxyListener
import com.reyun.solar.engine.core.SolarEngine
import com.reyun.solar.engine.identifier.gaid.GaidManager
import com.reyun.solar.engine.utils.SolarEngineTimer

import java.util.concurrent.ConcurrentHashMap

// Shared callback object; [kind] selects which behaviour applies to [target].
class PigeonMessageHandler(val target: Any, val kind: Int) :
    OnCompleteListener<Any?>,
    CallbackToFutureAdapter.Resolver<Any?>,
    DependencyProxyListener,
    ConsumerListener,
    SolarEngineTimer.TimerListener,
    ActivityAware,
    ResultListener,
    MessageHandler,
    MessageReply,
    StateListener {

    /**
     * The event must be a CompletionEvent; anything else, including a wrong type, throws
     * ClassCastException before the callback runs.
     */
    override fun onResult(event: Any?) {
        val completionEvent = event as CompletionEvent
        (target as ResultCallback).invoke(completionEvent)
    }

    /**
     * Kind 16 feeds a SampleBuffer; every other kind only collects the SampleInfo into an
     * ImmutableList.Builder, so those values are kept but not encoded.
     */
    override fun accept(value: Any?) {
        when (kind) {
            16 -> (target as SampleBuffer).run {
                value as SampleInfo

                val timeUs = value.timeUs
                val byteBuffer = ByteUtils.encode(value.durationUs, value.items)
                val sampleEntry = SampleEntry(
                    timeUs,
                    byteBuffer,
                )
                // Every sample is stored, but only those at or after the start time are written:
                // with startTimeUs 1000, a sample at 900 is stored only, while one at 1000 is
                // stored and written.
                samples.add(
                    sampleEntry,
                )
                val start = startTimeUs
                // -9223372036854775807L marks an unset start time.
                if (start == -9223372036854775807L || value.timeUs >= start) {
                    write(
                        sampleEntry,
                    )
                }
            }

            else -> (target as ImmutableList.Builder<SampleInfo>).add(
                value as SampleInfo,
            )
        }
    }

    /**
     * The mapper's result is cast to ListenableFuture, so a mapper returning anything else throws
     * here instead of producing a future.
     */
    override fun apply(input: Any?): ListenableFuture<*> = (target as FutureMapper).run {
        invoke(input) as ListenableFuture<*>
    }

    /**
     * Returns true as soon as the view is an instance of any class in the array; an empty array or
     * a null view yields false, since isInstance(null) is false.
     */
    override fun matches(view: View?): Boolean = let {
        val flag = false
        for (i in 0..<(target as Array<Class<*>>).size) {
            if (target[i].isInstance(view)) return@let true
        }
        return@let flag
    }

    /**
     * Each branch reads its arguments by position from a list and always answers with a list:
     * listOf(null) or a single value on success, or wrapError's result on failure.
     */
    override fun onMessage(message: Any?, reply: MessageReply) {
        when (kind) {
            26 -> (target as CallbackHost).run {
                val args = message as List<*>
                // These casts run before the try, so a wrong argument type throws out of onMessage
                // instead of being turned into an error reply.
                val identifier = args[0].run { this as Long }
                val jsCallbackArg = args[1].run { this as String }
                // Any throwable from registration is caught, and the reply then carries wrapError's
                // result instead of listOf(null).
                val wrapped = try {
                    (registrar.instanceManager as InstanceManager).addInstance(
                        identifier,
                        JavaScriptDialogCallback(jsCallbackArg, this),
                    )
                    listOf(null)
                } catch (e: Throwable) {
                    AndroidWebkitLibraryPigeonUtils.wrapError(e)
                }
                reply.reply(wrapped)
            }

            // Registers a new WebViewCallbacks bound to this host under the identifier the other
            // side supplied.
            25 -> (target as HostApi).run {
                val args = message as List<*>
                val identifier = args[0].run { this as Long }
                val wrapped = try {
                    (registrar.instanceManager as InstanceManager).addInstance(identifier, WebViewCallbacks(this))
                    listOf(null)
                } catch (e: Throwable) {
                    AndroidWebkitLibraryPigeonUtils.wrapError(e)
                }
                reply.reply(wrapped)
            }

            27 -> (target as SslErrorHostApi).run {
                val args = message as List<*>
                val errorArg = args[0].run { this as SslError }
                val errorTypeArg = args[1].run { this as SslErrorType }
                val wrapped = try {
                    // The reply holds one Boolean: ordinal 1 checks SSL_EXPIRED, ordinal 6 throws
                    // and is caught into an error reply, and an ordinal above 6 passes -1 to
                    // hasError.
                    listOf(
                        errorArg.hasError(
                            // Maps the enum's ordinal to the platform SslError code.
                            when (errorTypeArg.ordinal) {
                                0 -> SslError.SSL_DATE_INVALID
                                1 -> SslError.SSL_EXPIRED
                                2 -> SslError.SSL_IDMISMATCH
                                3 -> SslError.SSL_INVALID
                                4 -> SslError.SSL_NOTYETVALID
                                5 -> SslError.SSL_UNTRUSTED
                                6 -> throw IllegalArgumentException(
                                    "$errorTypeArg doesn't represent a native value."
                                )
                                else -> -1
                            },
                        ),
                    )
                } catch (e: Throwable) {
                    AndroidWebkitLibraryPigeonUtils.wrapError(e)
                }
                reply.reply(wrapped)
            }

            else -> (target as WebStorageHandler).run {
                // Registers the process-wide WebStorage instance under the given identifier, so
                // repeated calls map different identifiers to the same object.
                val args = message as List<*>
                val identifier = args[0].run { this as Long }
                val wrapped = try {
                    (registrar.instanceManager as InstanceManager).addInstance(identifier, WebStorage.getInstance())
                    listOf(null)
                } catch (e: Throwable) {
                    AndroidWebkitLibraryPigeonUtils.wrapError(e)
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * A list with more than one element is read as code, message and details for a failure; a list
     * of zero or one element means success; a non-list response, including null, becomes a
     * connection error naming the removeStrongReference channel.
     */
    override fun reply(response: Any?) {
        val isList = response is List<*>
        val callback = target as LoadCallback
        if (isList) {
            val list = response as List<*>
            if (list.size > 1) {
                val code = list[0] as String
                val message = list[1] as String
                val details = list[2] as String?
                callback.invoke(
                    Result.failure(
                        WebError(
                            code,
                            message,
                            details,
                        ),
                    ),
                )
            } else {
                callback.invoke(
                    Result.success(
                        Unit,
                    ),
                )
            }
        } else {
            callback.invoke(
                Result.failure(
                    AndroidWebkitLibraryPigeonUtils.createConnectionError("dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"),
                ),
            )
        }
    }

    /**
     * Sends the converted result itself to the channel, unlike the sibling helpers, which wrap it
     * in a reply object first.
     */
    fun replyWithIdentifier(identifier: MessageEnvelope) = IdentifierCodec.fromBillingResult(identifier).run {
        (target as ReplyChannel).success(
            this,
        )
    }

    /**
     * Wraps the converted result in an IdentifierReply whose message is set to an empty string.
     */
    fun replyWithIdentifierReply(identifier: MessageEnvelope) = IdentifierCodec.fromBillingResult(identifier).run {
        (target as ReplyChannel).success(
            IdentifierReply().also {
                it.billingResult = this
                it.message = ""
            },
        )
    }

    /**
     * The returned string is only the tag the adapter uses to describe the future; kinds 2 and 1
     * keep the completer on the holder so it can be completed later.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): String = when (kind) {
        2 -> (target as SurfaceOutputHolder).run {
            this.completer = completer

            return@run "SurfaceOutputImpl close future complete"
        }

        1 -> (target as SettableFutureHolder).run {
            this.completer = completer

            return@run "SettableFuture hashCode: " + this.hashCode()
        }

        else -> (target as AudioSourceRelease).run {
            // The completer is handed to a task on the source's executor, so the future finishes
            // only when that task completes it.
            executor.execute(
                DelayedTask(
                    8,
                    this,
                    completer,
                ),
            )

            return@run "AudioSource-release"
        }
    }

    /**
     * Same conversion as the other helpers, wrapped in a SessionIdRequest with an empty message.
     */
    fun replyWithSessionId(identifier: MessageEnvelope) = IdentifierCodec.fromBillingResult(identifier).run {
        (target as ReplyChannel).success(
            SessionIdRequest().also {
                it.billingResult = this
                it.message = ""
            },
        )
    }

    /**
     * A null history gives an empty list, so the later null check on purchases can't trigger
     * through this path.
     */
    fun replyWithPurchaseHistory(
        identifier: MessageEnvelope,
        purchaseHistory: ArrayList<*>?,
    ) = IdentifierCodec.fromBillingResult(identifier).run {
        val records: List<PurchaseRecord>? = purchaseHistory?.let { history ->
            (history as ArrayList<PurchaseHistoryRecord>)
                .map { record ->
                    val purchaseTime = record.c.optLong("purchaseTime")
                    val json = record.c
                    val purchaseToken = json.run {
                        // token is preferred; purchaseToken is only the fallback value when token
                        // is absent.
                        optString("token", optString("purchaseToken"))
                    }
                    val productIdList = mutableListOf<String?>()
                    // A productIds array wins over a single productId: with both productIds
                    // ["a","b"] and productId "c", the list is [a, b]; with neither key it stays
                    // empty.
                    if (json.has("productIds")) {
                        val productIds = json.optJSONArray("productIds")
                        if (productIds != null) {
                            for (i in 0 until productIds.length()) {
                                val productId = productIds.optString(i)
                                productIdList.add(
                                    productId,
                                )
                            }
                        }
                    } else if (json.has("productId")) {
                        val productId = json.optString("productId")
                        productIdList.add(
                            productId,
                        )
                    }
                    val developerPayload = json.optString("developerPayload")
                    // A missing quantity defaults to 1 and is widened to Long.
                    val quantity = json.optInt("quantity", 1).toLong()

                    PurchaseRecord().also { purchase ->
                        purchase.quantity = quantity
                        purchase.purchaseTime = purchaseTime
                        purchase.developerPayload = developerPayload
                        // Any of these null checks throws out of the map, so one bad record
                        // abandons the whole conversion and the listener is never called.
                        purchase.originalJson = record.a
                            ?: throw IllegalStateException("Nonnull field \"originalJson\" is null.")
                        purchase.purchaseToken = purchaseToken
                            ?: throw IllegalStateException("Nonnull field \"purchaseToken\" is null.")
                        purchase.signature = record.b
                            ?: throw IllegalStateException("Nonnull field \"signature\" is null.")
                        purchase.productIds = productIdList
                    }
                }
        } ?: emptyList()
        (target as PurchaseHistoryListener).onResponse(
            PurchaseHistoryReply().also {
                it.billingResult = this
                it.purchases = records
                    ?: throw IllegalStateException("Nonnull field \"purchases\" is null.")
            },
        )
    }

    /**
     * A null list from fromPurchases throws IllegalStateException before the channel is told
     * anything.
     */
    fun replyWithPurchases(
        identifier: MessageEnvelope,
        purchases: List<*>?,
    ) = IdentifierCodec.fromBillingResult(identifier).run {
        val purchaseList = IdentifierCodec.fromPurchases(
            purchases,
        )
        (target as ReplyChannel).success(
            PurchasesReply().also {
                it.billingResult = this
                it.purchases = purchaseList
                    ?: throw IllegalStateException("Nonnull field \"purchases\" is null.")
            },
        )
    }

    /**
     * A successful task sends its result, otherwise its exception; the channel receives exactly
     * one of the two for each completion.
     */
    override fun onComplete(task: Task<Any?>) {
        TaskRegistry.pending
        val successful = task.isSuccessful
        val channel = target as ReplyChannel
        if (successful) {
            channel.success(
                task.result,
            )
        } else {
            channel.error(
                task.exception,
            )
        }
    }

    /**
     * The map is passed on together with the target engine without a null check.
     */
    override fun onDependencyChange(dependencies: ConcurrentHashMap<*, *>?) {
        SolarEngine.b(target as SolarEngine, dependencies)
    }

    /**
     * The name is passed on together with the target manager without a null check.
     */
    override fun onTimer(name: String?) {
        GaidManager.a(target as GaidManager, name)
    }
}
