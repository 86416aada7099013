package billing

/** A billing result as the plugin sends it; [responseCode] is the plugin's code (IdentifierCodec). */
data class BillingResultMessage(val responseCode: Int, val debugMessage: String)

/** A purchase as the plugin sends it. */
data class PurchaseMessage(
    val orderId: String,
    val purchaseTime: Long,
    val purchaseToken: String,
    val products: List<String>,
    val quantity: Long,
    val originalJson: String,
    val signature: String,
)

/** A purchase-history record as the plugin sends it. */
class PurchaseRecord {
    var quantity = 0L
    var purchaseTime = 0L
    var developerPayload: String? = null
    var originalJson = ""
    var purchaseToken = ""
    var signature = ""
    var productIds = listOf<String?>()
}

/** A plugin reply that carries a billing result. */
abstract class BillingReply {
    lateinit var billingResult: BillingResultMessage
}

class IdentifierReply : BillingReply() { var message = "" }
class SessionIdRequest : BillingReply() { var message = "" }
class PurchasesReply : BillingReply() { var purchases = listOf<PurchaseMessage>() }
class PurchaseHistoryReply : BillingReply() { var purchases = listOf<PurchaseRecord>() }

/** Takes a purchase-history reply back to Dart. */
fun interface PurchaseHistoryListener {
    fun onResponse(reply: PurchaseHistoryReply)
}
