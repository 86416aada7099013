package quirks

/** Device quirks: workarounds that apply on this device. */
class Quirks(private val quirks: List<Any>) {
    /** The quirk of [type], or null when this device does not have it. */
    fun <T> find(type: Class<T>): T? = quirks.filterIsInstance(type).firstOrNull()

    companion object {
        /** This device's quirks (none: the device has no known issue). */
        val deviceQuirks = Quirks(emptyList())
    }
}
