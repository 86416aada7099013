package app.tasks

import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/** A product type; [type] is the billing client's string for it. */
enum class ProductType(val type: String) { INAPP("inapp"), SUBS("subs") }

/** The billing client generation purchases are logged from. */
enum class BillingClientVersion { V1, V2_V4, V5_V7 }

/**
 * What every billing wrapper holds: the connected [billingClient] and the client's handles, found
 * by name: its class, the [listener] interface and the [query] method, which takes a [param] and
 * such a listener.
 */
abstract class ClientHandles(val billingClient: Any?, listener: String, query: String, param: Class<*>) {
    val listenerClass = CommonUtils.billingClass(listener)
    val clientClass = CommonUtils.billingClass("BillingClient")
    val queryMethod: Method = clientClass.getMethod(query, param, listenerClass)
}

/** History records the listeners received, by product type, until PurchaseHistoryTask logs them. */
internal val purchaseHistory = ConcurrentHashMap<ProductType, List<*>>()

/**
 * Queries purchase history: TaskRunnable branch [taskId] makes the query through a listener proxy,
 * which keeps the records in [history] and then runs the completion handler.
 */
abstract class BillingWrapper(client: Any?, param: Class<*>, private val taskId: Int) :
    ClientHandles(client, "PurchaseHistoryResponseListener", "queryPurchaseHistoryAsync", param) {
    val billingClientClass get() = clientClass
    val queryPurchaseHistoryAsyncMethod get() = queryMethod
    val history get() = purchaseHistory

    fun queryPurchaseHistory(productType: ProductType, completionHandler: Runnable) =
        TaskRunnable(this, taskId, productType, completionHandler).run()
}

/** Billing client 2 to 4: the query takes the product type string. */
class LegacyBillingWrapper(client: Any?) : BillingWrapper(client, String::class.java, 1)

/** Billing client 5 and later: the query takes QueryPurchaseHistoryParams, built with these handles. */
class ModernBillingWrapper(client: Any?) :
    BillingWrapper(client, CommonUtils.billingClass("QueryPurchaseHistoryParams"), 2) {
    val paramsClass: Class<*> = queryMethod.parameterTypes[0]
    val newBuilderMethod: Method = paramsClass.getMethod("newBuilder")
    val paramsBuilderClass: Class<*> = newBuilderMethod.returnType
    val setProductTypeMethod: Method = paramsBuilderClass.getMethod("setProductType", String::class.java)
    val buildMethod: Method = paramsBuilderClass.getMethod("build")
}

typealias PurchaseHistoryProxyHandler = billing.ProxyInvocationHandler
typealias ModernPurchaseHistoryHandler = billing.ProxyInvocationHandler
