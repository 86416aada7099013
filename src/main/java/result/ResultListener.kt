package result

interface ResultListener {
    fun onResult(event: Any?)
}

/** The completion of an asynchronous operation. */
class CompletionEvent
