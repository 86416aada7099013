// Stand-in for Firebase Crashlytics and its Flutter-internal entry: keeps keys, log lines,
// recorded exceptions, build id, loading units and the collection flag instead of uploading.
package com.google.firebase.crashlytics

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

object FirebaseCrashlytics {
    val customKeys: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())
    val logs: MutableList<String> = Collections.synchronizedList(ArrayList())
    val exceptions: MutableList<Throwable> = Collections.synchronizedList(ArrayList())

    /** The explicit collection flag; null = follow the app's data-collection default. */
    @Volatile
    var collectionEnabled: Boolean? = null
        private set

    fun getInstance() = this
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }
    fun log(message: String) {
        logs += message
    }
    fun recordException(t: Throwable) {
        exceptions += t
    }
    fun setCrashlyticsCollectionEnabled(enabled: Boolean?) {
        collectionEnabled = enabled
    }
}

object FlutterFirebaseCrashlyticsInternal {
    @Volatile
    var buildId: String? = null
    val loadingUnits = CopyOnWriteArrayList<String>()
    val fatalExceptions: MutableList<Throwable> = Collections.synchronizedList(ArrayList())

    fun setFlutterBuildId(id: String) {
        buildId = id
    }
    fun setLoadingUnits(units: List<String>) {
        loadingUnits.clear()
        loadingUnits += units
    }
    fun recordFatalException(t: Throwable) {
        fatalExceptions += t
    }
}
