package webview.pigeon

/** Pigeon message carrying Dart's FirebaseOptions. */
data class FirebaseConfig(
    val apiKey: String = "",
    val appId: String = "",
    val databaseUrl: String? = null,
    val messagingSenderId: String? = null,
    val projectId: String? = null,
    val storageBucket: String? = null,
    val trackingId: String? = null,
    val googleAppId: String? = null,
)
