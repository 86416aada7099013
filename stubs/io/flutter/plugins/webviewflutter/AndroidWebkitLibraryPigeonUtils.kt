// Stands for the webview plugin's pigeon error helpers (wrapError and createConnectionError).
package io.flutter.plugins.webviewflutter

import android.util.Log
import app.errors.WebError

object AndroidWebkitLibraryPigeonUtils {
    /** [exception] as the error reply [code, message, details]. */
    fun wrapError(exception: Throwable): List<Any?> = if (exception is WebError) listOf(exception.code, exception.message, exception.details)
    else listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}")

    /** The error for a channel Dart did not answer on. */
    fun createConnectionError(channelName: String) = WebError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
