package recording

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import audio.AudioSourceRelease
import cameraimpl.StateListener

/**
 * Kind 8 releases the audio source [first] (its stream, then state 3 RELEASED) and completes the
 * completer [second]. Kind 20 hands the value [second] to the listener [first].
 */
class DelayedTask(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            8 -> {
                @Suppress("UNCHECKED_CAST")
                val completer = second as Completer<Any?>
                try {
                    val source = first as AudioSourceRelease
                    if (source.state != 3) {
                        source.stream.release()
                        source.state = 3
                    }
                    completer.set(null)
                } catch (t: Throwable) {
                    completer.setException(t)
                }
            }
            20 -> (first as StateListener).onNewData(second)
        }
    }
}
