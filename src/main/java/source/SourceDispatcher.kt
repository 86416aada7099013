package source

/** Hands media events on with its live windowIndex. */
typealias SourceDispatcher = com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher
