package app.dispatch

import app.crash.CrashEntry
import app.tasks.ReportStore
import java.io.File

/** Reads a crash report file; a missing or bad file gives an invalid entry. */
object CrashParser {
    fun parse(file: File) = CrashEntry(file, ReportStore.read(file))
}
