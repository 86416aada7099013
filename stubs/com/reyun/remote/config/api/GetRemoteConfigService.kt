// Stand-in for the analytics SDK's remote-config service: answers reads from the values it holds.
package com.reyun.remote.config.api

import com.reyun.remote.config.OnRemoteConfigReceivedData
import com.reyun.remote.config.OnRemoteConfigReceivedGenericsData

class GetRemoteConfigService(val values: Map<String, Any?>) {
    companion object {
        /** The value for [key], or [default] when it has none, to [listener]. */
        fun a(service: GetRemoteConfigService, listener: OnRemoteConfigReceivedGenericsData, key: String, default: Any?) =
            listener.onReceived(service.values[key] ?: default)

        /** The value for [key] (null when absent) to [listener], if there is one. */
        fun c(service: GetRemoteConfigService, listener: OnRemoteConfigReceivedData?, key: String?) {
            listener?.onReceived(key?.let(service.values::get))
        }
    }
}
