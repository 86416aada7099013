package channel

import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.Callable

/** A worker handle: the job to run, if any, and the future its outcome is set on. */
class Handle(val job: Callable<*>? = null) {
    val future: SettableFuture<Any?> = SettableFuture.create()
}
