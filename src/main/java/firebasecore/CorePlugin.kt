package firebasecore

import android.content.Context
import com.google.firebase.FirebaseOptions
import java.util.concurrent.ConcurrentHashMap
import webview.pigeon.FirebaseConfig

/** The Firebase core plugin. */
class CorePlugin(val context: Context) {
    companion object {
        /** Google app id by Firebase app name, recorded when an app is initialised. */
        val googleAppIds: MutableMap<String, String> = ConcurrentHashMap()

        /** Options as the pigeon message sent back to Dart. */
        fun optionsToMessage(options: FirebaseOptions) = FirebaseConfig(
            options.apiKey,
            options.applicationId,
            options.databaseUrl,
            options.gcmSenderId,
            options.projectId,
            options.storageBucket,
            options.gaTrackingId,
        )
    }
}
