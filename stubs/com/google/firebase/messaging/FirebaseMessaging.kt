// Stand-in for Firebase Cloud Messaging: only the auto-init flag.
package com.google.firebase.messaging

object FirebaseMessaging {
    @Volatile
    var isAutoInitEnabled = true

    fun getInstance() = this
}
