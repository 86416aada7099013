package samples

/** A sample of cues: start time, duration and the cues. */
class SampleInfo(val timeUs: Long, val durationUs: Long, val items: List<*>)

/** An encoded sample starting at [timeUs]. */
class SampleEntry(val timeUs: Long, val data: ByteArray)

/** Keeps every encoded sample; [write] hands one to the track [output]. */
class SampleBuffer(val output: (timeUs: Long, data: ByteArray) -> Unit) {
    val samples = ArrayList<SampleEntry>()

    /** Seek time; -9223372036854775807L when unset. */
    var startTimeUs = -9223372036854775807L

    fun write(entry: SampleEntry) = output(entry.timeUs, entry.data)
}
