package messaging

/** Handles a message Dart sent to the host and answers through [reply]. */
interface MessageHandler {
    fun onMessage(message: Any?, reply: MessageReply)
}
