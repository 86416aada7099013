// Stand-in for Flutter's EventChannel: only the sink that streams events to Dart.
package io.flutter.plugin.common

class EventChannel {
    fun interface EventSink {
        fun success(event: Any?)
    }
}
