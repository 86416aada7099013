// Stand-in for FlutterFire core: the plugins' shared thread pool and the registry of their constants.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

interface FlutterFirebasePlugin {
    fun getPluginConstantsForFirebaseApp(app: FirebaseApp): Task<Map<String, Any?>>

    companion object {
        val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()
    }
}

object FlutterFirebasePluginRegistry {
    /** Registered plugins by channel name. */
    val plugins = ConcurrentHashMap<String, FlutterFirebasePlugin>()

    fun registerPlugin(channelName: String, plugin: FlutterFirebasePlugin) {
        plugins[channelName] = plugin
    }

    /** Each registered plugin's constants for [app], by channel name, once every plugin's task is done. */
    fun getPluginConstantsForFirebaseApp(app: FirebaseApp): Task<Map<String, Any?>> {
        val source = TaskCompletionSource<Map<String, Any?>>()
        FlutterFirebasePlugin.cachedThreadPool.execute {
            try {
                source.setResult(plugins.mapValues { Tasks.await(it.value.getPluginConstantsForFirebaseApp(app)) })
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }
}
