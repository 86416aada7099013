package codec

import billing.BillingResultMessage
import billing.PurchaseMessage
import com.android.billingclient.api.Purchase
import envelope.MessageEnvelope

/** Turns the billing client's results and purchases into the plugin's messages. */
object IdentifierCodec {
    // The client's response codes in the order of the plugin's codes.
    private val codes = listOf(-3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 12)

    /** An unknown response code becomes the plugin's ERROR (9). */
    fun fromBillingResult(result: MessageEnvelope) =
        BillingResultMessage(codes.indexOf(result.responseCode).takeIf { it >= 0 } ?: 9, result.debugMessage)

    fun fromPurchases(purchases: List<*>?) = purchases.orEmpty().map {
        (it as Purchase).run {
            PurchaseMessage(orderId, purchaseTime, purchaseToken, products, quantity.toLong(), originalJson, signature)
        }
    }
}
