package sdk

/** An SDK failure. */
open class SdkException(message: String?) : RuntimeException(message)

/** A failure the server answered with, described by its [error]. */
class ServiceException(val error: RequestError) : SdkException(error.errorMessage())

/** The error part of a server response. */
class RequestError(val errorType: String?, private val message: String?, val errorCode: Int) {
    fun errorMessage() = message
}
