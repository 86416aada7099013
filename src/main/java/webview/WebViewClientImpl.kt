package webview

import android.webkit.WebViewClient
import web.HostApi

/** The app's WebViewClient (also web.WebViewCallbacks); [api] carries its events to Dart. */
class WebViewClientImpl(val api: HostApi) : WebViewClient()
