package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

/** Remote Config values as the plugin sends them to Dart. */
object RemoteConfigHandler {
    fun configSettings(config: FirebaseRemoteConfig): Map<String, Any?> = mapOf(
        "fetchTimeout" to config.fetchTimeoutInSeconds,
        "minimumFetchInterval" to config.minimumFetchIntervalInSeconds,
        "lastFetchTime" to config.fetchTimeMillis,
        "lastFetchStatus" to config.lastFetchStatus,
    )

    /** key -> {value, source}. */
    fun parametersToMap(parameters: Map<String, FirebaseRemoteConfigValue>): Map<String, Any?> =
        parameters.mapValues { (_, v) -> mapOf("value" to v.value, "source" to listOf("static", "default", "remote")[v.source]) }
}
