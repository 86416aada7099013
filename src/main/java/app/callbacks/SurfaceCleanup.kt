package app.callbacks

import android.graphics.SurfaceTexture
import android.view.Surface
import java.util.function.Consumer

/** Kind 2 (the only one): once the surface is done with, releases it, then its texture. */
class SurfaceCleanup(val kind: Int, private val surface: Surface, private val texture: SurfaceTexture) :
    Consumer<Any?> {
    override fun accept(result: Any?) {
        surface.release()
        texture.release()
    }
}
