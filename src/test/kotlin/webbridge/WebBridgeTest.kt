/*
 * Robolectric tests cover the webview bridge over a DartMessenger. Host-side WebViewClient
 * callbacks must reach Dart with their objects sent as instance ids. Replies and errors must reach
 * a LoadCallback, and host API handlers must create instances in the registrar's instance manager.
 * sends installs a Dart handler for one WebViewClient channel and checks what arrived there.
 */
package webbridge

import android.net.http.*
import android.os.*
import android.webkit.*
import app.dispatch.DispatchRunnable
import app.errors.WebError
import app.results.ResultSink
import app.tasks.TaskRunnable
import app.webview.PigeonHandler
import channel.ReplyResult
import codecs.InstanceCodec
import io.flutter.embedding.engine.dart.DartMessenger
import java.lang.reflect.Proxy
import java.security.*
import java.security.cert.X509Certificate
import messaging.MessageReply
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import web.*
import web.SslErrorType.*
import webview.*
import webview.pigeon.PigeonMessageHandler

const val P = "dev.flutter.pigeon.webview_flutter_android."

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private val dart = DartMessenger()
    private val registrar = Registrar(dart)
    private val client = WebViewClientImpl(HostApi(registrar))
    private val view = WebView(RuntimeEnvironment.getApplication())
    private val replies = ArrayList<Any?>()
    private val reply = MessageReply { replies.add(it) }
    private val results = ArrayList<Result<Unit>>()
    private val callback = LoadCallback { results.add(it) }
    private val sslError = SslError(SslError.SSL_EXPIRED, SslCertificate("a", "b", "c", "d"))
    private val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { p, _, a -> p === a?.get(0) } // equals only

    // Job D kind (T -kind) sends [client, view, a, b] to Dart, objects as ids
    private fun sends(method: String, kind: Int, a: Any, b: Any? = null) {
        val codec = registrar.codec()
        var got: Any? = null
        dart.setDartHandler("${P}WebViewClient.$method") {
            got = codec.decodeMessage(it)
            // Replies with a list holding only null, so the host-side call is answered.
            codec.encodeMessage(listOf(null))
        }
        (if (kind > 0) DispatchRunnable(kind, client, view, a, b) else TaskRunnable(client, -kind, view, a)).run()
        // listOfNotNull drops b when it is absent, so TaskRunnable calls expect client, view and
        // a.
        assertEquals(listOfNotNull(client, view, a, b), got)
    }

    private fun errorOf(r: Result<Unit>) = (r.exceptionOrNull() as WebError).run { listOf(code, message, details) }

    /**
     * The error expected when no Dart handler listens; for c = SslError.hasError, the message
     * names dev.flutter.pigeon.webview_flutter_android.SslError.hasError.
     */
    private fun channelError(c: String) = listOf("channel-error", "Unable to establish connection on channel: '$P$c'.", "")

    @Test fun formResubmission() = sends("onFormResubmission", 11, Message.obtain(), Message.obtain())

    @Test fun sslError() = sends("onReceivedSslError", 12, SslErrorHandler(), sslError)

    @Test fun requestError() = sends("onReceivedRequestError", 13, request, object : WebResourceError() {
        override fun getErrorCode() = -2
        override fun getDescription() = "x"
    })

    @Test fun httpError() = sends("onReceivedHttpError", 14, request, WebResourceResponse("text/html", "utf-8", null))

    @Test fun requestLoading() = sends("requestLoading", -25, request)

    @Test fun clientCertRequest() = sends("onReceivedClientCertRequest", -24, object : ClientCertRequest() {
        override fun getKeyTypes() = null
        override fun getPrincipals() = null
        override fun getHost() = "h"
        override fun getPort() = 1
        override fun proceed(k: PrivateKey?, c: Array<X509Certificate>?) = ignore()
        override fun ignore() = cancel()
        override fun cancel() {}
    })

    @Test fun replyResult() {
        DispatchRunnable(20, ReplyResult(reply), "c", "m", 3).run()
        // Job 99 is expected to reply through the inner ReplyResult without calling the outer
        // lambda, whose fail() would end the test.
        DispatchRunnable(99, ReplyResult({ fail() }, ReplyResult(reply)), "d", null, null).run()
        assertEquals(listOf(listOf("c", "m", 3), listOf("d", null, null)), replies)
    }

    @Test fun write() {
        var what = 0
        // Kind 20 sends the message to its target handler, whose callback runs only once the main
        // looper is idled, while kind 0 calls onCustomViewHidden; each answers [null].
        PigeonHandler(20).write(listOf(Message.obtain(Handler(Looper.getMainLooper()) { what = it.what; true }, 7)), reply)
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        var hidden = false
        PigeonHandler(0).write(listOf(WebChromeClient.CustomViewCallback { hidden = true }), reply)
        assertTrue(what == 7 && hidden)
        assertEquals(listOf(listOf(null), listOf(null)), replies)
    }

    @Test fun writeThrowingTarget() {
        val h = object : Handler(Looper.getMainLooper()) {
            override fun sendMessageAtTime(m: Message, t: Long): Boolean = throw IllegalStateException("gone")
        }
        PigeonHandler(20).write(listOf(Message.obtain(h)), reply)
        // A throwing target becomes an error reply whose second item is the exception's toString.
        assertEquals("java.lang.IllegalStateException: gone", (replies[0] as List<*>)[1])
    }

    @Test fun onPigeonMessage() {
        // Results only fill through this callback. Only kinds 19 and 22 are expected to add one;
        // 22 fails because no Dart handler listens on ClientCertRequest.pigeon_newInstance.
        ResultSink.callback = callback
        PigeonHandler(19).onPigeonMessage(listOf("c", "m", null))
        PigeonHandler(21).onPigeonMessage(null)
        PigeonHandler(5).onPigeonMessage(null)
        PigeonHandler(22).onPigeonMessage(listOf(null))
        assertEquals(listOf(listOf("c", "m", null), channelError("ClientCertRequest.pigeon_newInstance")), results.map(::errorOf))
    }

    @Test fun onMessage() {
        val ids = registrar.instanceManager
        // Kinds 25, 26 and 0 create a client, a dialog callback and a WebStorage under the ids
        // given. Reusing id 3 is expected to reply IllegalArgumentException.
        PigeonMessageHandler(HostApi(registrar), 25).onMessage(listOf(1L), reply)
        PigeonMessageHandler(CallbackHost(registrar), 26).onMessage(listOf(2L, "ch"), reply)
        repeat(2) { PigeonMessageHandler(WebStorageHandler(registrar), 0).onMessage(listOf(3L), reply) }
        assertSame(registrar, (ids.getInstance(1L) as WebViewClientImpl).api.registrar)
        assertEquals("ch", (ids.getInstance(2L) as JavaScriptDialogCallback).channelName)
        assertTrue(ids.getInstance(3L) is WebStorage)
        assertEquals(List(3) { listOf(null) }, replies.take(3))
        assertEquals("IllegalArgumentException", (replies[3] as List<*>)[0])
    }

    // Dart knows the SslError by its id alone; the type goes as a value
    @Test fun sslErrorType() {
        val host = registrar.codec()
        // The host manager hands out the id; a second InstanceManager for the Dart side maps that
        // same id to the same object, so both codecs agree.
        val id = registrar.instanceManager.addHostCreatedInstance(sslError)
        val dartCodec = InstanceCodec(InstanceManager().apply { addInstance(id, sslError) })
        dart.setHostHandler("${P}SslError.hasError") { m, r ->
            PigeonMessageHandler(SslErrorHostApi(), 27).onMessage(host.decodeMessage(m)) { r(host.encodeMessage(it)) }
        }
        for (t in listOf(EXPIRED, UNTRUSTED, UNKNOWN))
            // The error is SSL_EXPIRED, so EXPIRED answers true and UNTRUSTED false, while UNKNOWN
            // has no native value and comes back as an error.
            dart.deliver("${P}SslError.hasError", dartCodec.encodeMessage(listOf(sslError, t))) { replies.add(dartCodec.decodeMessage(it)) }
        assertEquals(listOf(listOf(true), listOf(false)), replies.take(2))
        assertEquals("java.lang.IllegalArgumentException: UNKNOWN doesn't represent a native value.", (replies[2] as List<*>)[1])
    }

    @Test fun replyHandlers() {
        // A list holding only null counts as success; a null reply is expected to fail as if
        // nothing listened on removeStrongReference.
        PigeonMessageHandler(callback, 0).run { reply(listOf(null)); reply(null) }
        ReplyHandler(12, callback).reply(listOf("c", "m", "d"))
        // A reply that is not a list, here x, is expected to give a channel error for
        // onReceivedRequestError.
        ResultReply(2, callback).reply("x")
        assertTrue(results[0].isSuccess)
        val removeRef = channelError("PigeonInternalInstanceManager.removeStrongReference")
        assertEquals(listOf(removeRef, listOf("c", "m", "d"), channelError("WebViewClient.onReceivedRequestError")), results.drop(1).map(::errorOf))
    }
}
