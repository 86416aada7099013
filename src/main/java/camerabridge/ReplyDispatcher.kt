package camerabridge

import messaging.MessageReply

/** Channel reply for a Dart API call; variant 12 (create) ends the call with `callback.reply(null)`. */
class ReplyDispatcher(val variant: Int, private val callback: MessageReply) : MessageReply {
    override fun reply(response: Any?) = callback.reply(null)
}
