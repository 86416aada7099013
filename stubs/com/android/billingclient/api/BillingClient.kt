// Stand-in for the Play Billing client library: a client that answers each query at once through
// the listener it is handed, unpaid (OK, nothing found) unless a test adds purchases or products.
package com.android.billingclient.api

import org.json.JSONObject

class BillingResult(val responseCode: Int, val debugMessage: String)

/**
 * Every query here calls its listener at once, on the calling thread, with code 0 and no
 * connection set up. Play Billing's client is instead built with newBuilder, must be connected
 * with startConnection, and answers asynchronously.
 */
class BillingClient {
    /** Purchase history by product type ("inapp", "subs") and products on sale: empty until a test adds some. */
    val history = HashMap<String, List<PurchaseHistoryRecord>>()
    val products = ArrayList<ProductDetails>()
    private val ok = BillingResult(0, "")

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(ok, find(params.skuType, params.skusList))

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
        listener.onProductDetailsResponse(ok, params.productList.flatMap { find(it.productType, listOf(it.productId)) })

    fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) =
        listener.onPurchaseHistoryResponse(ok, history[type].orEmpty())

    fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) =
        queryPurchaseHistoryAsync(params.productType, listener)

    private fun find(type: String, ids: List<*>) = products.filter { it.productType == type && it.productId in ids }
}

class ProductDetails(val productId: String, val productType: String)
typealias SkuDetails = ProductDetails

interface SkuDetailsResponseListener { fun onSkuDetailsResponse(result: BillingResult, details: List<SkuDetails>?) }
interface ProductDetailsResponseListener { fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>) }
interface PurchaseHistoryResponseListener { fun onPurchaseHistoryResponse(result: BillingResult, records: List<PurchaseHistoryRecord>?) }

class SkuDetailsParams(val skuType: String, val skusList: List<String>) {
    class Builder {
        private var type = ""
        private var skus = listOf<String>()
        fun setType(type: String) = apply { this.type = type }
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun build() = SkuDetailsParams(type, skus)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product(val productId: String, val productType: String) {
        class Builder {
            private var id = ""
            private var type = ""
            fun setProductId(id: String) = apply { this.id = id }
            fun setProductType(type: String) = apply { this.type = type }
            fun build() = Product(id, type)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = listOf<Product>()
        fun setProductList(list: List<Product>) = apply { this.list = list }
        fun build() = QueryProductDetailsParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchaseHistoryParams(val productType: String) {
    class Builder {
        private var type = ""
        fun setProductType(type: String) = apply { this.type = type }
        fun build() = QueryPurchaseHistoryParams(type)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

/** A past purchase: [a] its original JSON, [b] its signature, [c] the parsed JSON. */
class PurchaseHistoryRecord(val a: String, val b: String?) {
    val c = JSONObject(a)
}

/** A purchase; its fields are read from the original JSON. */
class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val orderId: String = json.optString("orderId")
    val purchaseTime = json.optLong("purchaseTime")
    val purchaseToken: String = json.optString("token", json.optString("purchaseToken"))
    val quantity = json.optInt("quantity", 1)
    val products = json.optJSONArray("productIds")?.let { a -> List(a.length()) { a.getString(it) } }
        ?: listOf(json.optString("productId"))
}
