// Stands for the on-device app-event prediction model: a plain rule over the text feature.
package predictionmodel

class AppEventModel {
    /** The app event the words of a click's text feature point to, else "other". */
    fun label(text: String) = LABELS.entries.firstOrNull { e -> e.value.any { it in text } }?.key ?: "other"

    private companion object {
        val LABELS = mapOf(
            "purchase" to listOf("buy", "pay", "checkout"),
            "add_to_cart" to listOf("add to cart", "add to bag"),
            "registration" to listOf("sign up", "register"),
        )
    }
}
