// Stand-in for Firebase Remote Config: per-app settings, active values and custom signals, no fetching.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor() {
    var fetchTimeoutInSeconds = 60L
    var minimumFetchIntervalInSeconds = 43200L
    var fetchTimeMillis = -1L
    var lastFetchStatus = "noFetchYet"
    val all = ConcurrentHashMap<String, FirebaseRemoteConfigValue>()
    val customSignals = HashMap<String?, Any?>()

    fun setCustomSignals(signals: CustomSignals): Task<Void?> {
        // Null values are stored as entries here, whereas Firebase removes a custom signal whose
        // value is null.
        customSignals.putAll(signals.values)
        return TaskCompletionSource<Void?>().apply { setResult(null) }.task
    }

    companion object {
        private val instances = ConcurrentHashMap<String, FirebaseRemoteConfig>()
        fun getInstance(app: FirebaseApp): FirebaseRemoteConfig = instances.getOrPut(app.name) { FirebaseRemoteConfig() }
    }
}

/** [source]: 0 static, 1 default, 2 remote. */
class FirebaseRemoteConfigValue(val value: String, val source: Int)

class CustomSignals private constructor(val values: Map<String?, Any?>) {
    class Builder {
        private val m = HashMap<String?, Any?>()
        fun put(key: String?, value: String?) = apply { m[key] = value }
        fun put(key: String?, value: Long) = apply { m[key] = value }
        fun put(key: String?, value: Double) = apply { m[key] = value }
        fun build() = CustomSignals(HashMap(m))
    }
}
