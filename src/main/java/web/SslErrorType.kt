package web

/** Dart's SSL error types in wire order; UNKNOWN has no platform code. */
enum class SslErrorType { DATE_INVALID, EXPIRED, ID_MISMATCH, INVALID, NOT_YET_VALID, UNTRUSTED, UNKNOWN }
