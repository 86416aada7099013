package channel

import messaging.MessageReply

/** A method call's result on its way to Dart; [delegate] is the result a wrapper forwards to. */
class ReplyResult(val reply: MessageReply, val delegate: ReplyResult? = null) {
    /** Replies with the error [code, message, details]. */
    fun error(code: String, message: String?, details: Any?) = reply.reply(listOf(code, message, details))
}
