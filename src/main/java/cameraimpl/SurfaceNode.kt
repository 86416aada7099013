package cameraimpl

import recording.FrameUpdateListener

/** A session's frame-update listeners: those of its repeating [output] and the single-shot ones. */
interface SurfaceNode {
    val output: Output
    val pendingListeners: ArrayList<FrameUpdateListener>

    /** The repeating capture output. */
    class Output {
        val listeners = ArrayList<FrameUpdateListener>()
    }
}
