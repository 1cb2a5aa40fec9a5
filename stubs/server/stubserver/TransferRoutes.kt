package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Money transfer, sender half: senders by mobile and by account, registration with an OTP,
 * remitter KYC (RD device PID data or Aadhaar OTP), account verification, status types.
 * The senders are shared with BeneficiaryRoutes: `TransferRoutes.senders[mobile]`.
 */
internal object TransferRoutes {

    class Sender(
        val mobile: String, var firstName: String, var lastName: String, var aadhaar: String,
        var pinCode: String, var address: String, var state: String
    ) {
        var confirmed = false
        var kyc = false
        var otp: String? = null
        var reference = ""
        var limit = 25000.0
        /** Kept by BeneficiaryRoutes: one object per beneficiary, with at least "account_number". */
        val beneficiaries = ArrayList<JSONObject>()
        fun name() = "$firstName $lastName"
    }

    class AadhaarOtp(val aadhaar: String, val referenceId: String, val otp: String)

    /** Senders by mobile number. */
    val senders = LinkedHashMap<String, Sender>()
    /** The bank's accounts, as account verification sees them: account number to holder and IFSC. */
    val bankAccounts = LinkedHashMap<String, Pair<String, String>>()
    /** Aadhaar OTP requests by client id. */
    val aadhaarOtps = HashMap<String, AadhaarOtp>()
    const val VERIFY_FEE = 3.0

    fun register(server: StubServer) {
        senders.clear(); aadhaarOtps.clear(); bankAccounts.clear()
        bankAccounts["50100234567891"] = "Meena Sharma" to "HDFC0001234"
        bankAccounts["31245678901"] = "Arjun Singh" to "SBIN0004567"

        server.route("api/dmt/v1/sender-by-mobile") { req ->
            req.missing("mobile_number")?.let { return@route StubServer.failure("The $it field is required") }
            val mobile = req.get("mobile_number")
            if (!mobile.matches(Regex("\\d{10}"))) return@route StubServer.failure("Invalid mobile number")
            val sender = senders[mobile]
            when {
                sender == null -> StubServer.failure("Sender not registered")
                    .put("data", JSONObject().put("is_otp", "0"))
                !sender.confirmed -> {
                    sender.otp = StubServer.newOtp("sender registration $mobile")
                    StubServer.failure("Sender not verified, OTP sent to $mobile")
                        .put("ad1", sender.reference).put("ad2", mobile)
                        .put("data", JSONObject().put("is_otp", "1"))
                }
                else -> StubServer.ok("Sender found").put("data", JSONObject()
                    .put("name", sender.name()).put("mobile_number", mobile)
                    .put("total_limit", String.format("%.2f", sender.limit))
                    .put("is_kyc", if (sender.kyc) "1" else "0").put("is_otp", "0"))
            }
        }

        server.route("api/dmt/v1/sender-by-account") { req ->
            req.missing("account_number")?.let { return@route StubServer.failure("The $it field is required") }
            val account = req.get("account_number")
            val found = JSONArray()
            for (s in senders.values) {
                if (s.confirmed && s.beneficiaries.any { it.optString("account_number") == account })
                    found.put(JSONObject().put("remiter_name", s.name()).put("remiter_number", s.mobile))
            }
            StubServer.ok("${found.length()} remitter(s) found").put("beneficiaries", found)
        }

        server.route("api/dmt/v1/add-sender") { req ->
            req.missing("mobile_number", "first_name", "last_name", "aadhaar_number", "pin_code", "address", "state")
                ?.let { return@route StubServer.failure("The $it field is required") }
            val mobile = req.get("mobile_number")
            when {
                !mobile.matches(Regex("\\d{10}")) -> return@route StubServer.failure("Invalid mobile number")
                !req.get("aadhaar_number").matches(Regex("\\d{12}")) -> return@route StubServer.failure("Invalid aadhaar number")
                !req.get("pin_code").matches(Regex("\\d{6}")) -> return@route StubServer.failure("Invalid PIN code")
                senders[mobile]?.confirmed == true -> return@route StubServer.failure("Sender already registered")
            }
            val sender = Sender(mobile, req.get("first_name"), req.get("last_name"), req.get("aadhaar_number"),
                req.get("pin_code"), req.get("address"), req.get("state"))
            sender.reference = UUID.randomUUID().toString()
            sender.otp = StubServer.newOtp("sender registration $mobile")
            senders[mobile] = sender
            JSONObject().put("status", "pending").put("message", "OTP sent to $mobile")
                .put("ad1", sender.reference).put("ad2", mobile)
        }

        server.route("api/dmt/v1/sender-resend-otp") { req ->
            val sender = senders[req.get("mobile_number")]
            if (sender == null || sender.confirmed) return@route StubServer.failure("No registration waiting for an OTP")
            sender.otp = StubServer.newOtp("sender registration ${sender.mobile}")
            JSONObject().put("status", "pending").put("message", "OTP resent to ${sender.mobile}")
                .put("ad1", sender.reference).put("ad2", sender.mobile)
        }

        server.route("api/dmt/v1/confirm-sender") { req ->
            req.missing("mobile_number", "otp", "ad1")?.let { return@route StubServer.failure("The $it field is required") }
            val sender = senders[req.get("mobile_number")]
            when {
                sender == null || sender.confirmed -> StubServer.failure("No registration waiting for an OTP")
                req.get("ad1") != sender.reference || req.get("otp") != sender.otp -> StubServer.failure("Invalid OTP")
                else -> {
                    sender.confirmed = true
                    sender.otp = null
                    StubServer.ok("Sender registered")
                }
            }
        }

        server.route("api/dmt/v1/remitter-kyc") { req ->
            val errors = JSONObject()
            for (f in listOf("mobile_number", "latitude", "longitude", "BiometricData"))
                if (req.get(f).isBlank()) errors.put(f, JSONArray().put("The $f field is required."))
            if (errors.length() > 0) return@route StubServer.failure("Validation failed").put("errors", errors)
            val sender = senders[req.get("mobile_number")]
            if (sender == null || !sender.confirmed) return@route StubServer.failure("Sender not registered")
            val resp = try {
                DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(req.get("BiometricData").byteInputStream())
                    .getElementsByTagName("Resp").item(0) as org.w3c.dom.Element?
            } catch (e: Exception) {
                null
            } ?: return@route StubServer.failure("Invalid biometric data")
            if (resp.getAttribute("errCode") != "0")
                return@route StubServer.failure("Capture failed: " + resp.getAttribute("errInfo"))
            sender.kyc = true
            StubServer.ok("KYC completed for ${sender.mobile}")
        }

        server.route("api/dmt/v1/kyc/aadhaar") { req ->
            val aadhaar = req.get("aadhaar_number")
            if (!aadhaar.matches(Regex("\\d{12}"))) return@route StubServer.failure("Invalid aadhaar number")
            val clientId = UUID.randomUUID().toString()
            val entry = AadhaarOtp(aadhaar, UUID.randomUUID().toString(), StubServer.newOtp("aadhaar $aadhaar"))
            aadhaarOtps[clientId] = entry
            StubServer.ok("OTP sent to the mobile linked with the aadhaar")
                .put("data", JSONObject().put("client_id", clientId).put("reference_id", entry.referenceId))
        }

        server.route("api/dmt/v1/kyc/otp") { req ->
            req.missing("mobile_number", "aadhaar_number", "client_id", "reference_id", "otp")
                ?.let { return@route StubServer.failure("The $it field is required") }
            val entry = aadhaarOtps[req.get("client_id")]
            val sender = senders[req.get("mobile_number")]
            when {
                entry == null || entry.referenceId != req.get("reference_id") || entry.aadhaar != req.get("aadhaar_number") ->
                    StubServer.failure("Unknown aadhaar request")
                entry.otp != req.get("otp") -> StubServer.failure("Invalid OTP")
                sender == null || !sender.confirmed -> StubServer.failure("Sender not registered")
                sender.aadhaar != entry.aadhaar -> StubServer.failure("Aadhaar does not match the sender")
                else -> {
                    aadhaarOtps.remove(req.get("client_id"))
                    sender.kyc = true
                    StubServer.ok("KYC completed").put("data", JSONObject().put("name", sender.name()))
                }
            }
        }

        server.route("api/dmt/v1/account-verify") { req ->
            req.missing("mobile_number", "bank_id", "ifsc_code", "account_number")
                ?.let { return@route StubServer.failure("The $it field is required") }
            val user = req.user!!
            val account = bankAccounts[req.get("account_number")]
            when {
                senders[req.get("mobile_number")]?.confirmed != true -> StubServer.failure("Sender not registered")
                account == null || !account.second.equals(req.get("ifsc_code"), true) -> StubServer.failure("Account not found")
                user.balance < VERIFY_FEE -> StubServer.failure("Insufficient balance")
                else -> {
                    user.balance -= VERIFY_FEE
                    StubServer.ok("Account verified").put("beneficiary_name", account.first)
                        .put("charges", VERIFY_FEE)
                }
            }
        }

        server.route("api/reports/status-type") { _ ->
            val types = JSONArray()
            listOf("Success", "Pending", "Failure", "Refunded").forEachIndexed { i, s ->
                types.put(JSONObject().put("status_id", i + 1).put("status", s))
            }
            JSONObject().put("status", types)
        }
    }
}
