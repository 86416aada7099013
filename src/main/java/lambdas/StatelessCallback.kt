package lambdas

import messaging.MessageReply

/** A reply callback that needs nothing from the reply. */
class StatelessCallback : MessageReply {
    override fun reply(response: Any?) {}
}
