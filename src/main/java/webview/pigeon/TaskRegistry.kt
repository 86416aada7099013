package webview.pigeon

import com.google.android.gms.tasks.Task
import java.util.concurrent.ConcurrentHashMap

/** Tasks whose reply is still pending. */
object TaskRegistry {
    val pending: MutableSet<Task<*>> = ConcurrentHashMap.newKeySet()
}
