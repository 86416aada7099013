// Stand-in for Play services' tasks: a one-shot result or failure, its source, and a blocking await.
package com.google.android.gms.tasks

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

class Task<T> internal constructor() {
    internal val done = CountDownLatch(1)
    var result: T? = null
        private set
    var exception: Exception? = null
        private set
    val isComplete get() = done.count == 0L
    val isSuccessful get() = isComplete && exception == null

    /** The first completion wins. */
    @Synchronized
    internal fun complete(value: T?, e: Exception?) {
        if (isComplete) return
        result = value
        exception = e
        done.countDown()
    }
}

class TaskCompletionSource<T> {
    val task = Task<T>()
    fun setResult(value: T) = task.complete(value, null)
    fun setException(e: Exception) = task.complete(null, e)
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

object Tasks {
    /** Blocks until [task] completes; not allowed on the main thread. */
    @Suppress("UNCHECKED_CAST")
    fun <T> await(task: Task<T>): T {
        check(!Looper.getMainLooper().isCurrentThread) { "Must not be called on the main application thread" }
        task.done.await()
        task.exception?.let { throw ExecutionException(it) }
        return task.result as T
    }
}
