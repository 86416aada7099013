package callbacks

import result.CompletionEvent

/** Gets the completion event it waits for. */
fun interface ResultCallback {
    fun invoke(event: CompletionEvent)
}
