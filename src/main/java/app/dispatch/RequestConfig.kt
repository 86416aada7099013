package app.dispatch

/** The settings a capture request is built from: option key to value. */
class RequestConfig {
    val settings = LinkedHashMap<Any?, Any?>()
}
