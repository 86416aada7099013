package futures

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

/** A future already failed with [cause] ([kind] names the failure site). */
class FailedFuture(cause: Throwable, val kind: Int) : ListenableFuture<Any?> by Futures.immediateFailedFuture(cause)

/** Guava's future helpers over star-projected futures. */
object FutureUtils {
    @Suppress("UNCHECKED_CAST")
    fun addCallback(future: ListenableFuture<*>, callback: FutureCallback<Any?>, executor: Executor) =
        Futures.addCallback(future as ListenableFuture<Any?>, callback, executor)

    fun nonCancellationPropagating(future: ListenableFuture<*>): ListenableFuture<*> =
        Futures.nonCancellationPropagating(future)
}
