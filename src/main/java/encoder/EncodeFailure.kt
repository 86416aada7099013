package encoder

class EncodeFailure(message: String?, cause: Throwable?) : Exception(message, cause)
