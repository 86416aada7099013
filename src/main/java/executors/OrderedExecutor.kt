package executors

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs its tasks one at a time, in the order they came, on the delegate executor. */
class OrderedExecutor(private val delegate: Executor) : Executor {
    private val queue = ArrayDeque<Runnable>()
    private var running = false

    override fun execute(command: Runnable) {
        synchronized(queue) {
            queue.add(command)
            if (running) return
            running = true
        }
        delegate.execute(::drain)
    }

    private fun drain() {
        while (true) {
            val next = synchronized(queue) { queue.poll() ?: run { running = false; null } } ?: return
            try {
                next.run()
            } catch (t: Throwable) {
                // The task's failure goes to the delegate; a fresh drain runs the tasks after it.
                delegate.execute(::drain)
                throw t
            }
        }
    }
}
