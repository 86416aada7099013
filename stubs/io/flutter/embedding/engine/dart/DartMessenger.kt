// Stand-in for the Flutter engine's messenger. What a plugin sends on a channel goes to the
// Dart-side handler registered for that channel, whose reply is handed back; with no handler
// the reply is null, as when nothing listens. deliver() is the Dart side sending to a platform
// handler registered with setHostHandler.
package io.flutter.embedding.engine.dart

import java.nio.ByteBuffer
import messaging.Messenger

class DartMessenger : Messenger {
    private val dartHandlers = HashMap<String, (ByteBuffer?) -> ByteBuffer?>()
    private val hostHandlers = HashMap<String, (ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit>()

    fun setDartHandler(channel: String, handler: ((ByteBuffer?) -> ByteBuffer?)?) {
        if (handler == null) dartHandlers.remove(channel) else dartHandlers[channel] = handler
    }

    fun setHostHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?) {
        if (handler == null) hostHandlers.remove(channel) else hostHandlers[channel] = handler
    }

    override fun send(channel: String, message: ByteBuffer?, callback: ((ByteBuffer?) -> Unit)?) {
        val reply = dartHandlers[channel]?.invoke(message?.asReadOnlyBuffer())
        callback?.invoke(reply)
    }

    /** Dart sends [message] on [channel]; the platform handler's reply comes back to [onReply]. */
    fun deliver(channel: String, message: ByteBuffer?, onReply: (ByteBuffer?) -> Unit) {
        val handler = hostHandlers[channel]
        if (handler == null) onReply(null) else handler(message, onReply)
    }
}
