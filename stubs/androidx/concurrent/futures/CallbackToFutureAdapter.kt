// Stand-in for androidx.concurrent's CallbackToFutureAdapter (not served as a plain jar): a
// resolver gets a completer and completes the future that getFuture returns.
package androidx.concurrent.futures

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

object CallbackToFutureAdapter {
    fun interface Resolver<T> {
        fun attachCompleter(completer: Completer<T>): Any?
    }

    class Completer<T> internal constructor(internal val future: SettableFuture<T>) {
        var tag: Any? = null
            internal set

        fun set(value: T): Boolean = future.set(value)

        fun setException(t: Throwable): Boolean = future.setException(t)

        fun setCancelled(): Boolean = future.cancel(false)
    }

    @JvmStatic
    fun <T> getFuture(resolver: Resolver<T>): ListenableFuture<T> {
        val completer = Completer(SettableFuture.create<T>())
        try {
            completer.tag = resolver.attachCompleter(completer)
        } catch (e: Exception) {
            completer.setException(e)
        }
        return completer.future
    }
}
