package surface

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer

/** A settable future: [set] completes it through [completer]. */
class SettableFutureHolder {
    var completer: Completer<Any?>? = null

    fun set(value: Any?) = completer?.set(value)
}
