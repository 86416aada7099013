package app.tasks

import android.util.Log
import app.crash.EntryCallback
import app.dispatch.CrashParser
import app.features.CrashFileFilter
import app.features.Sandbox
import app.network.GraphApi
import app.runtime.AppRuntime
import app.runtime.RequestBatch
import app.runtime.UploadTask
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** The report folder, `<cache>/instrument`: crash, crash-shield, session and error reports, one JSON file each. */
object ReportStore {
    fun reportDir(): File? = AppRuntime.context?.let { File(it.cacheDir, "instrument").apply { mkdirs() } }

    /** A report file's JSON; null when missing or bad. */
    fun read(file: File): JSONObject? = try {
        JSONObject(file.readText())
    } catch (e: Exception) {
        null
    }

    fun readReport(name: String) = reportDir()?.let { read(File(it, name)) }

    /** Saves a report of [type] on [t] as `<type>_<digits>.json`. */
    fun save(type: String, t: Throwable) = save(type, t.toString(), Log.getStackTraceString(t))

    fun save(type: String, reason: String, stack: String) {
        val dir = reportDir() ?: return
        var n = System.currentTimeMillis()
        while (!File(dir, "${type}_$n.json").createNewFile()) n++
        File(dir, "${type}_$n.json").writeText(
            JSONObject().put("type", type).put("reason", reason).put("stack", stack)
                .put("timestamp", System.currentTimeMillis() / 1000).toString()
        )
    }

    /** Posts [reports], if any, under [key] to `<appId>/instruments` in the background; the answer goes to [callback]. */
    fun write(key: String, reports: JSONArray, callback: EntryCallback) {
        if (reports.length() == 0) return
        val request = GraphApi.post(null, "${AppRuntime.appId()}/instruments", JSONObject().put(key, reports.toString()), callback)
        UploadTask(RequestBatch(listOf(request))).executeOnExecutor(AppRuntime.executor())
    }

    /** Sends the valid stored reports of a [CrashFileFilter] kind as one list under [key], unless restricted. */
    fun send(kind: Int, key: String) {
        if (Sandbox.isRestricted()) return
        val entries = reportDir()?.listFiles(CrashFileFilter(kind)).orEmpty().map(CrashParser::parse).filter { it.isValid() }
        write(key, JSONArray(entries.map { it.toString() }), EntryCallback(entries, 1))
    }
}
