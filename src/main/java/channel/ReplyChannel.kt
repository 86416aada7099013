package channel

/** A host call's result on its way back to Dart. */
interface ReplyChannel {
    fun success(result: Any?)
    fun error(error: Throwable?)
}
