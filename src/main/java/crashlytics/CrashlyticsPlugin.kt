package crashlytics

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.flutter.plugin.common.EventChannel

/** The Crashlytics plugin (also imported as CrashlyticsHandler). */
class CrashlyticsPlugin {
    /** Dart's listener for crash reasons; null while nothing listens. */
    @Volatile
    var eventSink: EventChannel.EventSink? = null

    companion object {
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
