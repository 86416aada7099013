package shield

import app.tasks.ReportStore
import java.util.Collections
import java.util.WeakHashMap

/**
 * The crash shield. While enabled, a throwable handed to it marks its key, a class or an instance,
 * as crashing, so the guarded code skips that key from then on, and a crash-shield report is saved
 * for the next upload. It never rethrows.
 */
object CrashShield {
    // Set by the crash-shield feature (PigeonHandler variant 12).
    @JvmStatic
    @Volatile
    var enabled: Boolean = false

    internal val crashing: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    @JvmStatic
    fun isCrashing(o: Any): Boolean = crashing.contains(o)

    @JvmStatic
    fun handleThrowable(o: Any, t: Throwable) {
        if (!enabled) return
        crashing.add(o)
        runCatching { ReportStore.save("crash_shield", t) }
    }
}
