package channels

import messaging.MessageReply
import messaging.Messenger

/**
 * A named channel over the messenger: encodes with the codec, sends, decodes the reply. `target`
 * is the object the channel serves, where one is given (TaskRunnable 4 reads its instance registry
 * from it).
 */
class MessageChannel(val messenger: Messenger, val name: String, val codec: codecs.MessageCodec, val target: Any?) {
    fun send(message: Any?, reply: MessageReply?) {
        messenger.send(name, codec.encodeMessage(message)) { bytes -> reply?.reply(codec.decodeMessage(bytes)) }
    }
}
