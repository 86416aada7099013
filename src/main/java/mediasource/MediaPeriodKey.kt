package mediasource

/** A media period, known by its period uid (also player.PeriodId). */
typealias MediaPeriodKey = com.google.android.exoplayer2.source.MediaSource.MediaPeriodId
