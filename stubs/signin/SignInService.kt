// Stands for the remote sign-in service that swaps a login's one-time code for an access token.
package signin

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

object SignInService {
    private val codes = ConcurrentHashMap<String, String>()

    /** A one-time code for [clientId], as the sign-in page hands out. */
    fun issueCode(clientId: String) = UUID.randomUUID().toString().also { codes[it] = clientId }

    /** A token answer for a code issued to [clientId], once; else an error answer. */
    fun exchangeCode(clientId: String, code: String): JSONObject =
        if (codes.remove(code, clientId)) JSONObject().put("access_token", UUID.randomUUID().toString())
        else JSONObject().put("error", JSONObject().put("type", "OAuthException").put("message", "Invalid verification code").put("code", 100))
}
