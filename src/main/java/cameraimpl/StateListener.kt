package cameraimpl

/** An observer of an observable's state: gets each new value. */
fun interface StateListener {
    fun onNewData(value: Any?)
}
