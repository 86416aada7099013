// Stand-in for datatransport's schedule callback: null on success, else the failure.
package com.google.android.datatransport

fun interface TransportScheduleCallback {
    fun onSchedule(error: Exception?)
}
