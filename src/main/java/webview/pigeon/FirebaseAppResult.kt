package webview.pigeon

/** Pigeon message describing an initialised Firebase app. */
class FirebaseAppResult {
    var name = ""
    var options = FirebaseConfig()
    var isAutomaticDataCollectionEnabled = false
    var pluginConstants: Map<String, Any?> = emptyMap()
}
