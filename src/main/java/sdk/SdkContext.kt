package sdk

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The SDK's one global context (also app.runtime.AppRuntime): the application context, the app
 * id, the graph server's address and the background executor, all set by [init] at app start.
 */
object SdkContext {
    @Volatile
    var context: Context? = null
        private set
    @Volatile
    var graphUrl = ""
        private set
    @Volatile
    private var appId = ""
    @Volatile
    private var executor: Executor = Executors.newCachedThreadPool()

    fun init(context: Context, appId: String, graphUrl: String, executor: Executor = this.executor) {
        this.context = context.applicationContext
        this.appId = appId
        this.graphUrl = graphUrl
        this.executor = executor
    }

    fun applicationContext(): Context = checkNotNull(context) { "SdkContext.init was not called" }

    fun appId() = appId

    fun executor() = executor
}
