package player

import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener

/** One media period id for all callers (also mediasource.MediaPeriodKey). */
typealias PeriodId = MediaSource.MediaPeriodId

/** Gets media events: dispatch(windowIndex, periodId, loadData). */
typealias SourceListener = MediaSourceEventListener
