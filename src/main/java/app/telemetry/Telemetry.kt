package app.telemetry

import java.util.concurrent.atomic.AtomicBoolean

/** The telemetry switch. */
object Telemetry {
    val active = AtomicBoolean()
}
