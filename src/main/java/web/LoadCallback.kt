package web

/** Receives the outcome of a call to Dart. */
fun interface LoadCallback {
    fun invoke(result: Result<Unit>)
}
