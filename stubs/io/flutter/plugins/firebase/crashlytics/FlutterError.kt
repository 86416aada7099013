// Stand-in for FlutterFire Crashlytics' FlutterError: a Dart error reported as an exception.
package io.flutter.plugins.firebase.crashlytics

class FlutterError(message: String) : Exception(message)
