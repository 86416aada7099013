package app.guard

import app.tasks.ReportStore

/** Sends the crash reports that app.crashreport.UncaughtHandler saved. Not the crash shield. */
object CrashGuard {
    fun install() = ReportStore.send(2, "crash_reports")
}
