package app.errors

/** An error from or for Dart (also web.WebError): [text] is its code, [category] its message, [label] its details. */
class WebError(val text: String, val category: String, val label: String?) : Throwable(category)
