package app.runtime

import app.network.GraphApi
import java.util.concurrent.Executor

/** The SDK context under its runtime name. */
typealias AppRuntime = sdk.SdkContext

/** The automatic diagnostics switch: while off, no crash, error or session report is sent. */
object Diagnostics {
    @Volatile
    var on = true

    fun enabled() = on
}

/** The graph requests of one upload. */
class RequestBatch(val requests: List<GraphApi>)

/** Runs every request of a batch on an executor; each response goes to its request's callback. */
class UploadTask(private val batch: RequestBatch) {
    fun executeOnExecutor(executor: Executor) = executor.execute { batch.requests.forEach { it.executeAndWait() } }
}
