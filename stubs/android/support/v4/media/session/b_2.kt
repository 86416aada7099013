// Stands for the webview plugin's pigeon error helpers (wrapError and createConnectionError).
package android.support.v4.media.session

import android.util.Log
import app.errors.WebError

object b_2 {
    /** [th] as the error reply [code, message, details]. */
    fun b(th: Throwable): List<Any?> = if (th is WebError) listOf(th.text, th.category, th.label)
    else listOf(th.javaClass.simpleName, th.toString(), "Cause: ${th.cause}, Stacktrace: ${Log.getStackTraceString(th)}")

    /** The error for a channel Dart did not answer on. */
    fun a(channelName: String) = WebError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
