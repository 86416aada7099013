package messaging

/** Receives the decoded reply of a channel message. */
fun interface MessageReply {
    fun reply(response: Any?)
}
