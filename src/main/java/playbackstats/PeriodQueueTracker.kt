package playbackstats

import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId
import com.google.common.collect.ImmutableList
import playback.PlayerEngine

/** Tracks the period queue, its playing, reading and current periods, and the timeline of each. */
class PeriodQueueTracker {
    var queue: ImmutableList<MediaPeriodId> = ImmutableList.of()
    var playingPeriod: MediaPeriodId? = null
    var readingPeriod: MediaPeriodId? = null
    var currentPeriod: MediaPeriodId? = null
    val period = Period()

    /** The tracked periods that the last timeline holds, each with that timeline. */
    var timelines: Map<MediaPeriodId, List<Any>> = emptyMap()

    /** Scratch period: filled with the player's current period uid on each lookup. */
    class Period {
        var uid: Any? = null
    }

    fun updateTimelines(timeline: List<Any>) {
        timelines = (queue + listOfNotNull(playingPeriod, readingPeriod, currentPeriod))
            .filter { it.periodUid in timeline }.associateWith { timeline }
    }

    companion object {
        /** The queue entry of the player's current period; with an empty queue, the playing period if it is that one. */
        fun findCurrentPeriod(player: PlayerEngine, queue: List<MediaPeriodId>, playingPeriod: MediaPeriodId?, period: Period): MediaPeriodId? {
            period.uid = player.currentTimeline().getOrNull(player.periodIndex)
            return queue.firstOrNull { it.periodUid == period.uid }
                ?: playingPeriod?.takeIf { queue.isEmpty() && it.periodUid == period.uid }
        }
    }
}
