package crashlytics

import app.tasks.TaskRunnable
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.flutter.plugin.common.EventChannel
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

/** The Crashlytics plugin; registers itself when created. */
class CrashlyticsPlugin : FlutterFirebasePlugin {
    /** Dart's listener for crash reasons; null while nothing listens. */
    @Volatile
    var eventSink: EventChannel.EventSink? = null

    init {
        FlutterFirebasePluginRegistry.registerPlugin(CHANNEL, this)
    }

    /** The constants TaskRunnable 7 computes on the plugins' pool. */
    override fun getPluginConstantsForFirebaseApp(app: FirebaseApp): Task<Map<String, Any?>> =
        TaskCompletionSource<Map<String, Any?>>().also {
            FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(this, 7, it, app))
        }.task

    companion object {
        const val CHANNEL = "plugins.flutter.io/firebase_crashlytics"

        /** One Dart stack frame (class, method, file, line) as a StackTraceElement, or null if invalid. */
        fun toStackTraceElement(frame: Map<String, String>): StackTraceElement? = try {
            StackTraceElement(frame["class"] ?: "", frame["method"], frame["file"], frame["line"]!!.toInt())
        } catch (e: Exception) {
            null
        }

        /** The collection flag Crashlytics holds, else the app's data-collection default. */
        fun readCollectionEnabled(handler: CrashlyticsPlugin, app: FirebaseApp): Boolean =
            FirebaseCrashlytics.getInstance().collectionEnabled ?: app.isDataCollectionDefaultEnabled
    }
}
