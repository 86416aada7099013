package encoder

import cameraimpl.StateListener
import java.util.concurrent.Executor

/** An encoder input's state observable: its [observers] with their executors, and its state. */
class ObserverRegistry(var currentValue: Any?) {
    val observers: MutableMap<StateListener, Executor> = LinkedHashMap()
}
