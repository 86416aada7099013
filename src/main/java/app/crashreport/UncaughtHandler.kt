package app.crashreport

import app.tasks.ReportStore

/** The process's crash handler: saves a crash report, then hands the crash to [previous]. */
class UncaughtHandler(val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        ReportStore.save("crash", e)
        previous?.uncaughtException(t, e)
    }

    companion object {
        val LOCK = Any()
        @Volatile
        var instance: UncaughtHandler? = null
    }
}
