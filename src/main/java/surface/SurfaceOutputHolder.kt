package surface

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer

/** A surface output; its close future completes through [completer] when it is closed. */
class SurfaceOutputHolder {
    var completer: Completer<Any?>? = null

    fun close() {
        completer?.set(null)
    }
}
