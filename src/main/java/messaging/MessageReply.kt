package messaging

/** Receives the decoded reply of a channel message (also imported as ChannelReply and PigeonReply). */
fun interface MessageReply {
    fun reply(response: Any?)
}
