package app.dispatch

import crashlytics.CrashlyticsPlugin

/** A small posted job picked by [kind]: 19 hands a crash reason to the plugin's event sink, if still set. */
class IndexedRunnable(private val kind: Int, private val a: Any?, private val b: Any?) : Runnable {
    override fun run() {
        if (kind == 19) (a as CrashlyticsPlugin).eventSink?.success(b)
    }
}
