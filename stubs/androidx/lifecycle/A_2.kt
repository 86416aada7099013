// Stand-in for androidx.lifecycle's LiveData (A_2) and its Observer: f observes forever, j removes.
package androidx.lifecycle

fun interface Observer {
    fun onChanged(value: Any?)
}

open class A_2 {
    private val observers = LinkedHashSet<Observer>()
    private var hasValue = false

    /** The current value; setting it (C_2 only) delivers it to every observer. */
    open var value: Any? = null
        protected set(v) {
            field = v
            hasValue = true
            observers.toList().forEach { it.onChanged(v) }
        }

    /** observeForever: the observer gets the current value, if one was set, then every change. */
    fun f(observer: Observer?) {
        if (observer != null && observers.add(observer) && hasValue) observer.onChanged(value)
    }

    /** removeObserver. */
    fun j(observer: Observer?) {
        observers.remove(observer)
    }
}
