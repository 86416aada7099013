package cameraimpl

import androidx.lifecycle.Observer

/** Adapts a [StateListener] to a LiveData observer: each value goes on to the listener. */
class StateObserver(val listener: StateListener) : Observer {
    override fun onChanged(value: Any?) = listener.onNewData(value)
}
