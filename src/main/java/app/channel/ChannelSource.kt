package app.channel

import messaging.MessageReply

/** Handles a message Dart sent to the host and answers through [event]. */
interface ChannelSource {
    fun write(text: Any?, event: MessageReply)
}
