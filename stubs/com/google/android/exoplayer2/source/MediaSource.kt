// Stand-in for ExoPlayer's MediaSource: only its MediaPeriodId.
package com.google.android.exoplayer2.source

interface MediaSource {
    /** A media period, known by the uid of its period in the timeline. */
    data class MediaPeriodId(val periodUid: Any)
}
