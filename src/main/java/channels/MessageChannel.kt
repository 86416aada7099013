package channels

import messaging.MessageReply
import messaging.Messenger

/**
 * A named channel over the messenger (also imported as channel.MessageChannel). `target` is the
 * object the channel serves, where one is given (T4 reads its instance registry from it).
 * Owned by the webview bridge work: encode with the codec, send, decode the reply.
 */
class MessageChannel(val messenger: Messenger, val name: String, val codec: codecs.MessageCodec, val target: Any?) {
    fun send(message: Any?, reply: MessageReply?) {
        messenger.send(name, codec.encodeMessage(message)) { bytes -> reply?.reply(codec.decodeMessage(bytes)) }
    }
}
