package codecs

import java.nio.ByteBuffer

/** Turns a channel message into bytes and back. */
interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): Any?
}
