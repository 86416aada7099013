// Stand-in for Firebase Analytics: keeps the user properties and the user id it is given.
package com.google.firebase.analytics

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

class FirebaseAnalytics private constructor() {
    val userProperties = ConcurrentHashMap<String, String>()

    @Volatile
    var userId: String? = null
        private set

    /** A null [value] clears the property. */
    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    fun setUserId(id: String?) {
        userId = id
    }

    companion object {
        private val instance = FirebaseAnalytics()
        fun getInstance(context: Context) = instance
    }
}
