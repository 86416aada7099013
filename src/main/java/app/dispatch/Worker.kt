package app.dispatch

import channel.Handle
import java.util.concurrent.ExecutorService

/** Runs the job of one handle on an executor and sets its outcome on the other handle. */
class Worker {
    fun execute(job: Handle, executor: ExecutorService, result: Handle) = executor.execute {
        try {
            result.future.set(job.job!!.call())
        } catch (e: Exception) {
            result.future.setException(e)
        }
    }
}
