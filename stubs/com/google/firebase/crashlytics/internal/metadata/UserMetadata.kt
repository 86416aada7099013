// Stand-in for Crashlytics' session metadata store: writes a session's keys and list to a file.
package com.google.firebase.crashlytics.internal.metadata

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class UserMetadata(val dir: File) {
    companion object {
        /** Persists [keys] and [rollouts] as `<dir>/<sessionId>.json`. */
        fun c(md: UserMetadata, sessionId: String, keys: Map<*, *>, rollouts: List<*>) {
            val json = JSONObject().put("keys", JSONObject(keys)).put("rollouts", JSONArray(rollouts))
            File(md.dir, "$sessionId.json").writeText(json.toString())
        }
    }
}
