// Stand-in for the analytics SDK's engine: keeps its init settings and dependencies, hands deep links on.
package com.reyun.solar.engine.core

import android.content.Context
import com.reyun.solar.engine.DeepLinkCallBack
import com.reyun.solar.engine.SolarEngineConfig
import com.reyun.solar.engine.infos.DeeplinkInfo
import java.util.concurrent.ConcurrentHashMap

class SolarEngine {
    var config: SolarEngineConfig? = null
    var context: Context? = null
    var appKey: String? = null
    val dependencies = HashMap<Any?, Any?>()

    companion object {
        /** The app's deep-link listener. */
        var deepLinkCallBack: DeepLinkCallBack? = null

        /** Initialises [engine] with its settings, context and app key. */
        fun a(engine: SolarEngine, config: SolarEngineConfig, context: Context, appKey: String) {
            engine.config = config
            engine.context = context
            engine.appKey = appKey
        }

        /** Hands a deep-link result to the app's listener. */
        fun a(result: Int, entity: DeeplinkInfo?) {
            deepLinkCallBack?.onReceived(result, entity)
        }

        /** Applies changed dependencies to [engine]. */
        fun b(engine: SolarEngine, dependencies: ConcurrentHashMap<*, *>?) {
            for ((key, value) in dependencies ?: return) engine.dependencies[key] = value
        }
    }
}
