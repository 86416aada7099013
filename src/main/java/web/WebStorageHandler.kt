package web

/** The host side of Dart's WebStorage API, over [registrar]. */
class WebStorageHandler(val registrar: Registrar)
