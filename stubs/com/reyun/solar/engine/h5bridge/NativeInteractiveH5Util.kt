// Stand-in for the analytics SDK's web-page bridge: calls a native method, its result to a page callback.
package com.reyun.solar.engine.h5bridge

import java.lang.reflect.Method

object NativeInteractiveH5Util {
    /** The page's callbacks by name. */
    val callbacks = HashMap<String?, (Any?) -> Unit>()

    /** Invokes the static [method] with [args]; the result goes to the callback named [callback]. */
    fun a(method: Method, args: Any?, callback: String?) {
        val result = method.invoke(null, args)
        callbacks[callback]?.invoke(result)
    }
}
