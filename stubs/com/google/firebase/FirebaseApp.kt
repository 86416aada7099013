// Stand-in for Firebase core: named apps with their options, and the options builder.
package com.google.firebase

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

class FirebaseApp private constructor(val name: String, val options: FirebaseOptions) {
    var isDataCollectionDefaultEnabled = true

    companion object {
        /**
         * initializeApp overwrites a name already stored here, whereas Firebase throws
         * IllegalStateException for a name in use.
         */
        private val apps = ConcurrentHashMap<String, FirebaseApp>()

        fun getInstance(): FirebaseApp = checkNotNull(apps["[DEFAULT]"]) { "Default FirebaseApp is not initialized" }

        /** Registers (or replaces) the app called [name]. */
        fun initializeApp(context: Context, options: FirebaseOptions, name: String) =
            FirebaseApp(name, options).also { apps[name] = it }
    }
}

data class FirebaseOptions(
    val apiKey: String = "",
    val applicationId: String = "",
    val databaseUrl: String? = null,
    val gcmSenderId: String? = null,
    val projectId: String? = null,
    val storageBucket: String? = null,
    val gaTrackingId: String? = null,
) {
    class Builder {
        private var o = FirebaseOptions()
        fun setApiKey(v: String) = apply { o = o.copy(apiKey = v) }
        fun setApplicationId(v: String) = apply { o = o.copy(applicationId = v) }
        fun setDatabaseUrl(v: String?) = apply { o = o.copy(databaseUrl = v) }
        fun setGcmSenderId(v: String?) = apply { o = o.copy(gcmSenderId = v) }
        fun setProjectId(v: String?) = apply { o = o.copy(projectId = v) }
        fun setStorageBucket(v: String?) = apply { o = o.copy(storageBucket = v) }
        fun setGaTrackingId(v: String?) = apply { o = o.copy(gaTrackingId = v) }
        /**
         * Returns options even with an empty application id, which Firebase rejects with an
         * exception.
         */
        fun build() = o
    }
}
