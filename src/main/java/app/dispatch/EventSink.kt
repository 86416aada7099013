package app.dispatch

/** Provides a surface for a surface request. */
interface EventSink {
    fun attachSurface(request: SurfaceRequest)
}
