package camera

import android.view.Surface
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

/**
 * A camera's request for a Surface to draw into. It is serviced once a surface is provided or
 * refused; the consumer waits on [surface].
 */
class SurfaceRequestHandle {
    private val future = SettableFuture.create<Surface?>()
    val surface: ListenableFuture<Surface?> get() = future

    fun isServiced(): Boolean = future.isDone

    /** Gives the camera [surface]; false if the request was already serviced. */
    fun provideSurface(surface: Surface?): Boolean = future.set(surface)

    /** Refuses the request: the consumer's future fails. */
    fun willNotProvideSurface(): Boolean =
        future.setException(IllegalStateException("Surface request will not complete."))

    override fun toString() = "SurfaceRequest@" + Integer.toHexString(hashCode())
}
