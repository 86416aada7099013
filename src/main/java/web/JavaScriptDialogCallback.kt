package web

/** A JavaScript channel named [channelName] that Dart created; [host] carries its messages to Dart. */
class JavaScriptDialogCallback(val channelName: String, val host: CallbackHost)
