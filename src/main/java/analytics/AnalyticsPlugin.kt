package analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/** The Analytics plugin: holds the app's analytics instance. */
class AnalyticsPlugin(context: Context) {
    val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
}
