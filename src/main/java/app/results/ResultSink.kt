package app.results

import android.support.v4.media.session.b_2
import app.errors.WebError
import web.LoadCallback

/** Where failed calls to Dart that have no callback of their own go: to [callback]. */
object ResultSink {
    @Volatile
    var callback: LoadCallback? = null

    fun fail(error: WebError) {
        callback?.invoke(Result.failure(error))
    }

    fun channelError(channelName: String) = fail(b_2.a(channelName))
}
