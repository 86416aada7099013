package web

/** The host side of Dart's WebViewClients API, over [registrar]. */
class HostApi(val registrar: Registrar)
