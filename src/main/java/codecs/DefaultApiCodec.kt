package codecs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/** A standard-message-style codec: null, Boolean, Int, Long, String and List, each a type byte, then its data. */
open class DefaultApiCodec : MessageCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? = message?.let {
        val bytes = ByteArrayOutputStream()
        writeValue(DataOutputStream(bytes), it)
        ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? = message?.let { readValue(it.duplicate()) }

    private fun writeValue(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            is Boolean -> out.write(if (value) 1 else 2)
            is Int -> { out.write(3); out.writeInt(value) }
            is Long -> { out.write(4); out.writeLong(value) }
            is String -> value.toByteArray().let { out.write(7); out.writeInt(it.size); out.write(it) }
            is List<*> -> { out.write(12); out.writeInt(value.size); value.forEach { writeValue(out, it) } }
            else -> writeOther(out, value)
        }
    }

    protected open fun writeOther(out: DataOutputStream, value: Any): Unit = throw IllegalArgumentException("Unsupported value: $value")

    private fun readValue(buffer: ByteBuffer): Any? = when (val type = buffer.get().toInt() and 0xff) {
        0 -> null
        1 -> true
        2 -> false
        3 -> buffer.int
        4 -> buffer.long
        7 -> String(ByteArray(buffer.int).also { buffer.get(it) })
        12 -> List(buffer.int) { readValue(buffer) }
        else -> readOther(type, buffer)
    }

    protected open fun readOther(type: Int, buffer: ByteBuffer): Any? = throw IllegalArgumentException("Message corrupted")
}
