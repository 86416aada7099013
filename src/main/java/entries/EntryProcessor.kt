package entries

import session.EntrySource

/** Collects map entries: each processed entry's key and value are kept; a null entry is skipped. */
class EntryProcessor {
    val values = LinkedHashMap<Any?, Any?>()

    @Suppress("UNUSED_PARAMETER")
    fun process(source: EntrySource?, entry: Map.Entry<*, *>?) {
        if (entry != null) values[entry.key] = entry.value
    }
}
