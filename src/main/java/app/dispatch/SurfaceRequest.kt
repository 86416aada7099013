package app.dispatch

import android.view.Surface
import android.view.View
import java.util.concurrent.Executor
import java.util.function.Consumer

/** A request for a surface to show frames in [view]; the producer draws on [surface] until [release]. */
class SurfaceRequest(val view: View) {
    var surface: Surface? = null
        private set
    private var onDone: Runnable? = null

    /** Hands [surface] to the producer; [onDone] runs on [executor] once it is no longer used. */
    fun attach(surface: Surface, executor: Executor, onDone: Consumer<Any?>) {
        this.surface = surface
        this.onDone = Runnable { executor.execute { onDone.accept(this) } }
    }

    /** The producer is done with the surface. */
    fun release() {
        onDone?.run()
        onDone = null
    }
}
