package audio

import camerabridge.CallbackDispatcher
import executors.OrderedExecutor
import java.util.concurrent.Executor

/**
 * An audio source over [stream], worked on [executor]. [state] is 1 CONFIGURED, 2 STARTED or
 * 3 RELEASED (enum ordinal + 1); [callback] may be set only while configured.
 */
class AudioSourceRelease(val executor: Executor, val stream: AudioStream) {
    var state = 1
    var callbackExecutor: OrderedExecutor? = null
    var callback: CallbackDispatcher? = null
}
