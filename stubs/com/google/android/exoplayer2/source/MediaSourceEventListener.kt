// Stand-in for ExoPlayer's MediaSourceEventListener and its EventDispatcher: one media event callback.
package com.google.android.exoplayer2.source

fun interface MediaSourceEventListener {
    /** A media event of [periodId] in the window at [windowIndex]. */
    fun dispatch(windowIndex: Int, periodId: MediaSource.MediaPeriodId, loadData: MediaLoadData)

    /** Hands events on with its current [windowIndex]. */
    class EventDispatcher(var windowIndex: Int) {
        companion object {
            fun d(dispatcher: EventDispatcher, listener: MediaSourceEventListener, periodId: MediaSource.MediaPeriodId, loadData: MediaLoadData) =
                listener.dispatch(dispatcher.windowIndex, periodId, loadData)
        }
    }
}
