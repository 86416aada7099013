// Stand-in for the analytics SDK's listener of dependency changes.
package com.reyun.solar.engine.core

import java.util.concurrent.ConcurrentHashMap

interface DependencyProxyListener {
    fun onDependencyChange(dependencies: ConcurrentHashMap<*, *>?)
}
