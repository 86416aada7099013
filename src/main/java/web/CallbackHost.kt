package web

/** The host side of Dart's JavaScript channels API, over [registrar]. */
class CallbackHost(val registrar: Registrar)
