package webview

import io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonUtils
import app.errors.WebError
import messaging.MessageReply
import web.LoadCallback

/**
 * Decodes Dart's reply to a WebViewClient event for [callback]: a list of more than one element is
 * the error (code, message, details), another list is success, anything else means the variant's
 * channel was not reached.
 */
open class ReplyHandler(val variant: Int, val callback: LoadCallback) : MessageReply {
    /** The event whose channel [variant] names. */
    protected open val method: String
        get() = when (variant) {
            2 -> "onReceivedHttpError"
            6 -> "onReceivedClientCertRequest"
            7 -> "requestLoading"
            12 -> "onFormResubmission"
            else -> "onReceivedSslError"
        }

    override fun reply(response: Any?) = callback.invoke(
        when {
            response !is List<*> -> Result.failure(AndroidWebkitLibraryPigeonUtils.createConnectionError("dev.flutter.pigeon.webview_flutter_android.WebViewClient.$method"))
            response.size > 1 -> Result.failure(WebError(response[0] as String, response[1] as String, response[2] as String?))
            else -> Result.success(Unit)
        },
    )
}

/** The reply to onReceivedRequestError (variant 2). */
class ResultReply(variant: Int, callback: LoadCallback) : ReplyHandler(variant, callback) {
    override val method get() = "onReceivedRequestError"
}
