package app.results

import io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonUtils
import app.errors.WebError
import web.LoadCallback

/** Where failed calls to Dart that have no callback of their own go: to [callback]. */
object ResultSink {
    @Volatile
    var callback: LoadCallback? = null

    fun fail(error: WebError) {
        callback?.invoke(Result.failure(error))
    }

    fun channelError(channelName: String) = fail(AndroidWebkitLibraryPigeonUtils.createConnectionError(channelName))
}
