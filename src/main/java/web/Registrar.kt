package web

import codecs.InstanceCodec
import codecs.MessageCodec
import messaging.Messenger

/** The webview plugin's registrar: the [messenger] to Dart and the [instanceManager] shared with it. */
class Registrar(val messenger: Messenger, val instanceManager: InstanceManager = InstanceManager()) {
    fun codec(): MessageCodec = InstanceCodec(instanceManager)
}
