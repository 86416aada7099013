package messaging

import java.nio.ByteBuffer

/** Binary messenger: carries an encoded channel message to the Dart side and hands its reply back. */
interface Messenger {
    fun send(channel: String, message: ByteBuffer?, callback: ((ByteBuffer?) -> Unit)?)
}
