package playback

import playbackstats.PeriodQueueTracker

/** The player's period queue; its updates go to the analytics collector's tracker. */
class PlayerQueueUpdater(val analyticsCollector: Collector) {
    class Collector(val player: PlayerEngine, val queueTracker: PeriodQueueTracker = PeriodQueueTracker())
}
