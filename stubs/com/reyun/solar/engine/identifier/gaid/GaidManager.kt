// Stand-in for the analytics SDK's advertising-id manager: records which of its timers fired.
package com.reyun.solar.engine.identifier.gaid

class GaidManager {
    val firedTimers = ArrayList<String?>()

    companion object {
        fun a(manager: GaidManager, name: String?) {
            manager.firedTimers += name
        }
    }
}
