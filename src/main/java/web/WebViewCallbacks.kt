package web

/** The WebViewClient Dart creates (pigeon_defaultConstructor). */
typealias WebViewCallbacks = webview.WebViewClientImpl
