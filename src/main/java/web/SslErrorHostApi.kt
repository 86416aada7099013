package web

/** The host side of Dart's SslError API. */
class SslErrorHostApi
