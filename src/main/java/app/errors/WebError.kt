package app.errors

/** An error from or for Dart: [text] is its code, [category] its message, [label] its details. */
class WebError(val text: String, val category: String, val label: String?) : Throwable(category)
