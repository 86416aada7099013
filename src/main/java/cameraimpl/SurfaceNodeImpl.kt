/*
 * Backs a SurfaceNode with two lists, both empty at construction.
 */
package cameraimpl

import recording.FrameUpdateListener

class SurfaceNodeImpl : SurfaceNode {
    override val output = SurfaceNode.Output()
    override val pendingListeners = ArrayList<FrameUpdateListener>()
}
