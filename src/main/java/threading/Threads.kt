/*
 * Reports whether the caller runs on Android's main looper thread.
 */
package threading

import android.os.Looper

/** Thread checks. */
object Threads {
    fun isMainThread(): Boolean = Looper.getMainLooper().isCurrentThread
}
