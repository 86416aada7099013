package app.dispatch

import crashlytics.CrashlyticsPlugin

/** A small posted job picked by [kind]: 19 hands a crash reason to the plugin's event sink, if still set. */
class IndexedRunnable(private val kind: Int, private val first: Any?, private val second: Any?) : Runnable {
    override fun run() {
        if (kind == 19) (first as CrashlyticsPlugin).eventSink?.success(second)
    }
}
