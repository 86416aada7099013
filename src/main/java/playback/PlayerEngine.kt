package playback

/** The player as its period queue sees it: the timeline (period uids in order) and the playing period's index. */
class PlayerEngine(var timeline: List<Any> = emptyList(), var periodIndex: Int = 0) {
    fun currentTimeline(): List<Any> = timeline
}
