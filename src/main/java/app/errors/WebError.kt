package app.errors

/** An error from or for Dart: its code, message and details. */
class WebError(val code: String, override val message: String, val details: String?) : Throwable(message)
