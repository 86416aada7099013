package app.features

import android.util.Log
import app.runtime.RequestBatch
import java.io.File
import java.io.FilenameFilter
import java.util.concurrent.ConcurrentHashMap

/** Gets a feature's on/off status once it is known. */
interface FeatureToggle {
    fun setFeatureEnabled(isEnabled: Boolean)
}

enum class FeatureFlag { CrashShield, ThreadCheck }

/** The configured feature flags: those in [enabled] are on. */
object FeatureFlags {
    val enabled: MutableSet<FeatureFlag> = ConcurrentHashMap.newKeySet()

    fun isEnabled(flag: FeatureFlag) = flag in enabled
}

/** The data-processing restriction: while restricted, no report is uploaded. */
object Sandbox {
    @Volatile
    var restricted = false

    fun isRestricted() = restricted
}

/** Accepts the report files `<prefix>_<digits>.json` of a kind: 2 crash, 3 crash shield, 4 error, else session. */
class CrashFileFilter(kind: Int) : FilenameFilter {
    private val pattern = Regex(when (kind) { 2 -> "crash"; 3 -> "crash_shield"; 4 -> "error_log"; else -> "anr" } + "_\\d+\\.json")

    override fun accept(dir: File, name: String) = pattern.matches(name)
}

/** Logs each upload batch before it starts. */
object RequestLog {
    fun record(batch: RequestBatch) = Log.d("RequestLog", "posting ${batch.requests.map { it.path }}")
}
