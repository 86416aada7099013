// Stand-in for androidx.lifecycle's LiveData and its Observer (an AAR, not on Maven's class path).
package androidx.lifecycle

fun interface Observer {
    fun onChanged(value: Any?)
}

open class LiveData {
    private val observers = LinkedHashSet<Observer>()
    private var hasValue = false

    /** The current value; setting it (MutableLiveData only) delivers it to every observer. */
    open var value: Any? = null
        protected set(v) {
            field = v
            hasValue = true
            observers.toList().forEach { it.onChanged(v) }
        }

    /** The observer gets the current value, if one was set, then every change. */
    fun observeForever(observer: Observer?) {
        if (observer != null && observers.add(observer) && hasValue) observer.onChanged(value)
    }

    fun removeObserver(observer: Observer?) {
        observers.remove(observer)
    }
}
