package suggest

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/** A view's click listener; its screen name is part of the text feature. */
class ClickListener(val screenName: String)

/** The model inputs of a click, and the record of predicted app events. */
object FeatureExtractor {
    val recorded: MutableList<JSONObject> = CopyOnWriteArrayList()

    /** Child count, text length, clickable and app name in the text; null for an empty view. */
    fun denseFeatures(appName: String, viewData: JSONObject): FloatArray? {
        if (viewData.length() == 0) return null
        val text = viewData.optString("text").lowercase()
        val children = viewData.optJSONArray("childviews")?.length() ?: 0
        return floatArrayOf(children.toFloat(), text.length.toFloat(), if (viewData.optBoolean("clickable")) 1f else 0f, if (appName in text) 1f else 0f)
    }

    fun textFeature(buttonText: String, screenName: String, appName: String) = "$buttonText | $screenName, $appName".lowercase()

    fun record(prediction: String, buttonText: String, dense: FloatArray) {
        recorded += JSONObject().put("event", prediction).put("button_text", buttonText).put("dense", dense.joinToString(","))
    }
}

/** The last prediction per view path, "other" too. */
object PredictionHistory {
    val predictions: MutableMap<String, String> = ConcurrentHashMap()

    fun add(pathId: String, prediction: String) {
        predictions[pathId] = prediction
    }
}
