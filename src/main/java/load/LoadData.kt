package load

/** The data of one media load (the media event's payload). */
typealias LoadData = com.google.android.exoplayer2.source.MediaLoadData
