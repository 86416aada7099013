// Stand-in for FlutterFire core: the plugins' shared thread pool and the registry of their constants.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

fun interface FlutterFirebasePlugin {
    fun getPluginConstantsForFirebaseApp(app: FirebaseApp): Map<String, Any?>

    companion object {
        val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()
    }
}

object FlutterFirebasePluginRegistry {
    /** Registered plugins by channel name. */
    val plugins = ConcurrentHashMap<String, FlutterFirebasePlugin>()

    /** Each registered plugin's constants for [app], by channel name. */
    fun getPluginConstantsForFirebaseApp(app: FirebaseApp): Task<Map<String, Any?>> =
        TaskCompletionSource<Map<String, Any?>>().apply {
            setResult(plugins.mapValues { it.value.getPluginConstantsForFirebaseApp(app) })
        }.task
}
