package ml

import java.util.concurrent.ConcurrentHashMap
import predictionmodel.AppEventModel

enum class Task { MTML_APP_EVENT_PREDICTION }

/** The on-device models by task. */
object ModelManager {
    val models: MutableMap<Task, AppEventModel> = ConcurrentHashMap()

    /** One label per sample, from its text feature; null while the task has no model. */
    @Suppress("UNUSED_PARAMETER")
    fun predict(task: Task, dense: Array<FloatArray>, texts: Array<String>): Array<String>? =
        models[task]?.let { m -> Array(texts.size) { m.label(texts[it]) } }
}
