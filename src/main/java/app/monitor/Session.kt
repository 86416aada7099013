package app.monitor

import android.os.Handler
import android.os.Looper
import app.tasks.ReportStore
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/** Session tracking, started once per process. */
object SessionTracker {
    val started = AtomicBoolean()

    /** Sends the stored session (stall) reports. */
    fun startSampling() = ReportStore.send(5, "anr_reports")
}

/**
 * The session watchdog: each run pings the main thread; a ping still unanswered at the next run is
 * a stall, saved once as a session report.
 */
object SessionScheduler {
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
    private val pending = AtomicBoolean()
    private var reported = false
    val task = Runnable {
        val main = Looper.getMainLooper()
        if (!pending.getAndSet(true)) {
            reported = false
            Handler(main).post { pending.set(false) }
        } else if (!reported) {
            reported = true
            ReportStore.save("anr", "main thread stalled", main.thread.stackTrace.joinToString("\n"))
        }
    }
}
