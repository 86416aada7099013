// Stand-in for the analytics SDK's timer: only the listener of its named timers.
package com.reyun.solar.engine.utils

class SolarEngineTimer {
    fun interface TimerListener {
        fun onTimer(name: String?)
    }
}
