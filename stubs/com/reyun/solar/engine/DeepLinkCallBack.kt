// Stand-in for the analytics SDK's deep-link listener.
package com.reyun.solar.engine

import com.reyun.solar.engine.infos.DeeplinkInfo

fun interface DeepLinkCallBack {
    fun onReceived(result: Int, entity: DeeplinkInfo?)
}
