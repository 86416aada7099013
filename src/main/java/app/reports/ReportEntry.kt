package app.reports

import org.json.JSONObject

/** An error report read for upload; its JSON is what is sent. */
class ReportEntry {
    var fileName: String? = null
    var timestamp: Long? = null
    var errorMessage: String? = null

    override fun toString() = JSONObject().put("timestamp", timestamp).put("error_message", errorMessage).toString()
}
