package billing

import app.tasks.LegacyBillingWrapper
import app.tasks.ModernBillingWrapper
import app.tasks.ProductType
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Stands in for a billing listener (also PurchaseHistoryProxyHandler, ModernPurchaseHistoryHandler):
 * [store] keeps the list the response carries on the wrapper, then [completionHandler] runs.
 */
class ProxyInvocationHandler(private val store: (List<*>) -> Unit, private val completionHandler: Runnable) : InvocationHandler {
    constructor(wrapper: SkuBillingWrapper, completionHandler: Runnable) : this({ wrapper.details = it }, completionHandler)

    constructor(wrapper: ProductBillingWrapper, args: Array<Any>) : this({ wrapper.details = it }, args[0] as Runnable)

    constructor(wrapper: LegacyBillingWrapper, type: ProductType, completionHandler: Runnable) :
        this({ wrapper.history[type] = it }, completionHandler)

    /** [args]: the product type and the completion handler. */
    constructor(wrapper: ModernBillingWrapper, args: Array<Any>) :
        this({ wrapper.history[args[0] as ProductType] = it }, args[1] as Runnable)

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "hashCode" -> System.identityHashCode(proxy)
        "equals" -> proxy === args!![0]
        "toString" -> toString()
        else -> {
            (args!![1] as List<*>?)?.let(store)
            completionHandler.run()
        }
    }
}
