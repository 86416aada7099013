// Stand-in for the analytics SDK's two remote-config listeners: each gets the value read.
package com.reyun.remote.config

fun interface OnRemoteConfigReceivedData {
    fun onReceived(value: Any?)
}

fun interface OnRemoteConfigReceivedGenericsData {
    fun onReceived(value: Any?)
}
