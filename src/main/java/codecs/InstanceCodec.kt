package codecs

import java.io.DataOutputStream
import java.nio.ByteBuffer
import web.InstanceManager

/** The registrar's codec: any other object goes as its id in [instanceManager] (added if new). */
class InstanceCodec(val instanceManager: InstanceManager) : DefaultApiCodec() {
    override fun writeOther(out: DataOutputStream, value: Any) {
        out.write(128)
        out.writeLong(instanceManager.getIdentifier(value) ?: instanceManager.addHostCreatedInstance(value))
    }

    override fun readOther(type: Int, buffer: ByteBuffer): Any? =
        if (type == 128) instanceManager.getInstance(buffer.long) else super.readOther(type, buffer)
}
