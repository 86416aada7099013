package example

import analytics.AnalyticsPlugin
import android.os.Handler
import android.os.Looper
import app.dispatch.DispatchRunnable
import app.tasks.TaskRunnable
import app.telemetry.Telemetry
import app.webview.PigeonHandler
import com.google.android.gms.tasks.TaskCompletionSource
import io.flutter.embedding.engine.dart.DartMessenger
import java.util.concurrent.Executors
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import web.Registrar
import web.WebStorageHandler
import webview.pigeon.PigeonMessageHandler

/** The start: does each host's part for the four classes, with the real classes, and prints what came back. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun start() {
        // Android's main looper runs a DispatchRunnable: set an analytics user property.
        val plugin = AnalyticsPlugin(RuntimeEnvironment.getApplication())
        val propertySet = TaskCompletionSource<Void?>()
        Handler(Looper.getMainLooper()).post(DispatchRunnable(3, plugin, "favorite_food", "pizza", propertySet))
        shadowOf(Looper.getMainLooper()).idle()
        println("D3 user properties: ${plugin.analytics.userProperties}, task done: ${propertySet.task.isSuccessful}")

        // An executor runs a TaskRunnable: Messaging's auto-init flag, read back.
        val autoInit = TaskCompletionSource<Any?>()
        val executor = Executors.newSingleThreadExecutor()
        executor.submit(TaskRunnable(null, 11, mapOf("enabled" to true), autoInit)).get()
        executor.shutdown()
        println("T11 reply: ${autoInit.task.result}")

        // The Flutter messenger delivers Dart's message to a PigeonMessageHandler and returns its reply.
        val messenger = DartMessenger()
        val registrar = Registrar(messenger)
        val codec = registrar.codec()
        val channel = "dev.flutter.pigeon.webview_flutter_android.WebStorage.pigeon_defaultConstructor"
        messenger.setHostHandler(channel) { message, reply ->
            PigeonMessageHandler(WebStorageHandler(registrar), 0)
                .onMessage(codec.decodeMessage(message)) { reply(codec.encodeMessage(it)) }
        }
        messenger.deliver(channel, codec.encodeMessage(listOf(7L))) {
            println("PMH reply to Dart: ${codec.decodeMessage(it)}, id 7 holds ${registrar.instanceManager.getInstance(7L)}")
        }

        // A PigeonHandler callback: the telemetry feature switch.
        PigeonHandler(2).setFeatureEnabled(true)
        println("PH telemetry active: ${Telemetry.active.get()}")
    }
}
