package billing

import app.tasks.ClientHandles
import app.tasks.CommonUtils
import app.tasks.ProductType

/** SKU details over billing client 2 to 4 (DispatchRunnable 1): the listener's answer ends in [details]. */
class SkuBillingWrapper(client: Any?) : ClientHandles(
    client, "SkuDetailsResponseListener", "querySkuDetailsAsync", CommonUtils.billingClass("SkuDetailsParams"),
) {
    var details: List<*>? = null
    val paramsFactory get() = SkuDetailsParamsFactory
}

object SkuDetailsParamsFactory {
    fun create(type: ProductType, ids: ArrayList<*>) =
        CommonUtils.build("SkuDetailsParams", "setType" to type.type, "setSkusList" to ids)
}

/** Product details over billing client 5 and later (DispatchRunnable 2). */
class ProductBillingWrapper(client: Any?) : ClientHandles(
    client, "ProductDetailsResponseListener", "queryProductDetailsAsync", CommonUtils.billingClass("QueryProductDetailsParams"),
) {
    var details: List<*>? = null

    /** The query's params; null when a product cannot be built (e.g. an id that is not a String). */
    fun buildParams(type: ProductType, ids: ArrayList<*>): Any? = CommonUtils.build(
        "QueryProductDetailsParams",
        "setProductList" to ids.map {
            CommonUtils.build("QueryProductDetailsParams\$Product", "setProductId" to it, "setProductType" to type.type)
                ?: return null
        },
    )
}
