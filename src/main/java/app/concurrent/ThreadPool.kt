package app.concurrent

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The app's background executor: one worker thread, tasks in order. */
object ThreadPool {
    private val single by lazy { Executors.newSingleThreadExecutor() }

    fun executor(): Executor = single
}
