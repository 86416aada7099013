package ml

import predictionmodel.AppEventModel

enum class Task { MTML_APP_EVENT_PREDICTION }

/** The on-device models by task: the app-event model ships with the app. */
object ModelManager {
    val models: Map<Task, AppEventModel> = mapOf(Task.MTML_APP_EVENT_PREDICTION to AppEventModel())

    /** One label per sample, from its text feature; null while the task has no model. */
    @Suppress("UNUSED_PARAMETER")
    fun predict(task: Task, dense: Array<FloatArray>, texts: Array<String>): Array<String>? =
        models[task]?.let { m -> Array(texts.size) { m.label(texts[it]) } }
}
