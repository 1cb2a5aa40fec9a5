package stubserver

import org.json.JSONObject
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The outlet onboarding server's stand-in. json_data is the onboarding form as JSON, encrypted as
 * common.CryptoUtil does (AES-CBC, key = SHA-256 of the app key, IV first) and Base64-encoded.
 */
internal object AepsRoutes {
    /** The app key the AEPS sign-in hands out; the start and tests store it in DbHelper's table. */
    const val APP_KEY = "aeps-app-key-5d1e9b"

    private val REQUIRED = listOf(
        "mobile_number", "pan_number", "bank_account_number", "ifsc", "state_id",
        "district_id", "city_id", "bank_id", "address"
    )

    /** Onboarded outlets by mobile number, as they were decrypted. */
    lateinit var outlets: MutableMap<String, JSONObject>

    fun register(server: StubServer) {
        outlets = LinkedHashMap()
        server.route("api/outlet/v1/outletapi", open = true) { req ->
            val form = try {
                JSONObject(decrypt(req.get("json_data")))
            } catch (e: Exception) {
                return@route answer("2", "json_data could not be read")
            }
            val missing = REQUIRED.firstOrNull { form.optString(it).isBlank() }
            if (missing != null) return@route answer("2", "$missing is required")
            outlets[form.getString("mobile_number")] = form
            answer("1", "Outlet onboarded for ${form.getString("mobile_number")}")
        }
    }

    private fun decrypt(data: String): String {
        val bytes = Base64.getMimeDecoder().decode(data)
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(APP_KEY.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }

    private fun answer(statusId: String, message: String) =
        JSONObject().put("status_id", statusId).put("message", message)
}
