// Stand-in for the analytics SDK's event library: events held in memory, selected by a field's values.
package com.reyun.solar.engine.report

class EventLibraryManager(val events: List<Map<String, Any?>>) {
    fun interface EventLibraryDatabaseResultListener {
        fun onResult(rows: List<Map<String, Any?>>)
    }

    companion object {
        /** The events whose [field] holds one of [values], to [listener]. */
        fun a(manager: EventLibraryManager, field: String, values: Array<String>, listener: EventLibraryDatabaseResultListener) =
            listener.onResult(manager.events.filter { it[field] in values })
    }
}
