package app.network

import app.crash.EntryCallback
import app.runtime.AppRuntime
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** A graph request: [params] POSTed as JSON to `<graph url>/<path>`, the response to [callback]. */
class GraphApi(val path: String, private val params: JSONObject, private val callback: EntryCallback) {
    /** Sends the request on this thread; a failed request hands a null response on. */
    fun executeAndWait() {
        val response = try {
            val c = URL("${AppRuntime.graphUrl}/$path").openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(params.toString().toByteArray()) }
            JSONObject(c.inputStream.use { it.readBytes().decodeToString() })
        } catch (e: Exception) {
            null
        }
        callback.onCompleted(response)
    }

    companion object {
        /** Builds the request; [token] is not needed by the report uploads. */
        @Suppress("UNUSED_PARAMETER")
        fun post(token: Any?, path: String, params: JSONObject, callback: EntryCallback) = GraphApi(path, params, callback)
    }
}
