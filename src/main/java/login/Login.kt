package login

import android.os.Bundle
import sdk.RequestError
import sdk.SdkException
import sdk.ServiceException
import signin.SignInService

/** A login of the app [clientId]. */
class LoginRequest(val clientId: String)

/** Web login: the returned code is swapped for a token; completes with the values or the error. */
@Suppress("UNUSED_PARAMETER")
class LoginHandler {
    var result: Bundle? = null
    var error: SdkException? = null

    fun processValues(request: LoginRequest, values: Bundle) = exchange(request, values)

    fun completeLogin(request: LoginRequest, values: Bundle?, error: SdkException?) {
        result = values
        this.error = error
    }
}

/** Native-app login: the same exchange; completes with the extras or the error's type, message and code. */
@Suppress("UNUSED_PARAMETER")
class NativeLoginHandler {
    var result: Bundle? = null
    var error: List<String?>? = null

    fun processExtras(request: LoginRequest, extras: Bundle) = exchange(request, extras)

    fun handleSuccess(request: LoginRequest, extras: Bundle) {
        result = extras
    }

    fun handleError(request: LoginRequest, type: String?, message: String?, code: String?) {
        error = listOf(type, message, code)
    }
}

/** Replaces the "code" in [values] with the sign-in service's access token. */
internal fun exchange(request: LoginRequest, values: Bundle) {
    val code = values.getString("code") ?: throw SdkException(values.getString("error_message") ?: "No code returned")
    val response = SignInService.exchangeCode(request.clientId, code)
    response.optJSONObject("error")?.let { throw ServiceException(RequestError(it.optString("type"), it.optString("message"), it.optInt("code"))) }
    values.remove("code")
    values.putString("access_token", response.getString("access_token"))
}
