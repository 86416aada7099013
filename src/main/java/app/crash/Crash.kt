package app.crash

import app.reports.ReportEntry
import app.tasks.ReportStore
import java.io.File
import org.json.JSONObject

/** A crash report file as read; valid when its type, timestamp and reason or stack were read. */
class CrashEntry(private val file: File, private val json: JSONObject?) {
    fun isValid() = json != null && json.has("type") && json.has("timestamp") && (json.has("reason") || json.has("stack"))

    /** The report's JSON, the form it is posted in. */
    override fun toString() = json.toString()

    fun clear() = file.delete()
}

/**
 * Gets the graph server's answer to a report upload; on success it deletes the sent files: kind 0
 * of one CrashEntry, kind 1 of every listed CrashEntry or ReportEntry.
 */
class EntryCallback(private val target: Any?, private val kind: Int) {
    fun onCompleted(response: JSONObject?) {
        if (response?.optBoolean("success") != true) return
        (if (kind == 0) listOf(target) else target as List<*>).forEach {
            if (it is CrashEntry) it.clear() else File(ReportStore.reportDir(), (it as ReportEntry).fileName!!).delete()
        }
    }
}
