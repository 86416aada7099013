// Stand-in for datatransport's scheduler: keeps events for known backends, awaiting upload.
package com.google.android.datatransport.runtime.scheduling

import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import java.util.Collections

class DefaultScheduler(val backends: Set<String>) {
    val persisted: MutableList<Pair<TransportContext, EventInternal>> = Collections.synchronizedList(ArrayList())

    companion object {
        /** The body of schedule(): persist the event for its backend, then tell [callback]. */
        fun b(scheduler: DefaultScheduler, context: TransportContext, callback: TransportScheduleCallback, event: EventInternal) {
            try {
                require(context.backendName in scheduler.backends) { "Unknown backend ${context.backendName}" }
                scheduler.persisted += context to event
                callback.onSchedule(null)
            } catch (e: Exception) {
                callback.onSchedule(e)
            }
        }
    }
}
