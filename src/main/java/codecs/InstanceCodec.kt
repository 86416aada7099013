package codecs

import java.io.DataOutputStream
import java.nio.ByteBuffer
import web.InstanceManager
import web.SslErrorType

/** The registrar's codec: an SslErrorType goes as its ordinal, any other object as its id in [instanceManager] (added if new). */
class InstanceCodec(val instanceManager: InstanceManager) : DefaultApiCodec() {
    override fun writeOther(out: DataOutputStream, value: Any) {
        if (value is SslErrorType) {
            out.write(129)
            out.writeInt(value.ordinal)
            return
        }
        out.write(128)
        out.writeLong(instanceManager.getIdentifier(value) ?: instanceManager.addHostCreatedInstance(value))
    }

    override fun readOther(type: Int, buffer: ByteBuffer): Any? = when (type) {
        128 -> instanceManager.getInstance(buffer.long)
        129 -> SslErrorType.entries[buffer.int]
        else -> super.readOther(type, buffer)
    }
}
