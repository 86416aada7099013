package recording

/** Called on each frame the camera delivers to a surface. */
fun interface FrameUpdateListener {
    fun onFrameUpdate()
}
