package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.math.max

/**
 * Money transfer, beneficiary half: the beneficiaries of each sender (kept in
 * TransferRoutes.Sender.beneficiaries), added, verified and deleted through an OTP; the bank list;
 * charges by amount; the transaction OTP and the transaction, which checks the OTP and the
 * transaction PIN and debits the signed-in user's wallet.
 */
internal object BeneficiaryRoutes {

    /** The transaction PIN of every seeded user. */
    const val TRANSACTION_PIN = "4321"

    /** A step waiting for its OTP, keyed by the ad1 it was answered with; ad2 names the step. */
    class Pending(val step: String, val mobile: String, val otp: String, val beneficiary: JSONObject, val amount: Int = 0)

    val pending = HashMap<String, Pending>()
    /** The OTP sent last (what the SMS gateway printed). */
    var lastOtp = ""
    private var nextId = 1

    val banks = listOf(
        Triple("1", "State Bank of India", "SBIN0004567"),
        Triple("2", "HDFC Bank", "HDFC0001234"),
        Triple("3", "ICICI Bank", "ICIC0000011"),
        Triple("4", "Punjab National Bank", "PUNB0012300"),
        Triple("5", "Axis Bank", "UTIB0000042")
    )

    /** 1% of the amount, at least 10. */
    fun charges(amount: Int) = max(10.0, amount / 100.0)

    private fun required(req: StubServer.Req, vararg names: String) =
        req.missing(*names)?.let { StubServer.failure("The $it field is required") }

    private fun sender(mobile: String) = TransferRoutes.senders[mobile]?.takeIf { it.confirmed }

    private fun ask(step: String, mobile: String, beneficiary: JSONObject, amount: Int = 0): JSONObject {
        val ad1 = UUID.randomUUID().toString()
        lastOtp = StubServer.newOtp("$step ${beneficiary.optString("account_number")}")
        pending[ad1] = Pending(step, mobile, lastOtp, beneficiary, amount)
        return JSONObject().put("status", "pending").put("message", "OTP sent to $mobile").put("ad1", ad1).put("ad2", step)
    }

    /** The pending step the OTP answers, or the failure to answer with. */
    private fun confirm(req: StubServer.Req, vararg steps: String): Any {
        required(req, "mobile_number", "otp", "ad1", "ad2")?.let { return it }
        val p = pending[req.get("ad1")]
        return when {
            p == null || p.step != req.get("ad2") || p.step !in steps || p.mobile != req.get("mobile_number") ->
                StubServer.failure("No request waiting for this OTP")
            p.otp != req.get("otp") -> StubServer.failure("Invalid OTP")
            else -> p
        }
    }

    fun register(server: StubServer) {
        pending.clear()
        lastOtp = ""
        nextId = 1

        server.route("api/dmt/v1/beneficiary-list") { req ->
            required(req, "mobile_number")?.let { return@route it }
            val sender = sender(req.get("mobile_number")) ?: return@route StubServer.failure("Sender not registered")
            StubServer.ok("${sender.beneficiaries.size} beneficiaries").put("beneficiaries", JSONArray(sender.beneficiaries))
        }

        server.route("api/dmt/v1/bank-list") { _ ->
            val list = JSONArray()
            for ((id, name, ifsc) in banks)
                list.put(JSONObject().put("bank_id", id).put("bank_name", name).put("ifsc_code", ifsc))
            StubServer.ok("Bank list").put("bank_list", list)
        }

        // A known unverified account asks the OTP that verifies it (bank_id may then be empty);
        // a new account asks the OTP that adds it.
        server.route("api/dmt/v1/add-beneficiary") { req ->
            required(req, "mobile_number", "ifsc_code", "account_number", "beneficiary_name")?.let { return@route it }
            val mobile = req.get("mobile_number")
            val sender = sender(mobile) ?: return@route StubServer.failure("Sender not registered")
            val known = sender.beneficiaries.firstOrNull {
                it.getString("account_number") == req.get("account_number") && it.getString("ifsc_code").equals(req.get("ifsc_code"), true)
            }
            if (known != null)
                return@route if (known.getString("is_verify") == "1") StubServer.failure("Beneficiary already added")
                else ask("verify", mobile, known)
            required(req, "bank_id")?.let { return@route it }
            val bank = banks.firstOrNull { it.first == req.get("bank_id") } ?: return@route StubServer.failure("Unknown bank")
            ask("add", mobile, JSONObject().put("bank_name", bank.second).put("mobile_number", "")
                .put("beneficiary_name", req.get("beneficiary_name")).put("ifsc_code", req.get("ifsc_code").uppercase())
                .put("account_number", req.get("account_number")).put("is_verify", "0").put("status_id", 1))
        }

        server.route("api/dmt/v1/confirm-beneficiary") { req ->
            val p = confirm(req, "add", "verify")
            if (p !is Pending) return@route p as JSONObject
            pending.values.remove(p)
            val sender = sender(p.mobile) ?: return@route StubServer.failure("Sender not registered")
            if (p.step == "verify") {
                p.beneficiary.put("is_verify", "1")
                return@route StubServer.ok("Beneficiary verified")
            }
            val id = nextId++
            sender.beneficiaries.add(p.beneficiary.put("id", id).put("beneficiary_id", id))
            StubServer.ok("Beneficiary added")
        }

        server.route("api/dmt/v1/delete-beneficiary") { req ->
            required(req, "mobile_number", "beneficiary_id")?.let { return@route it }
            val sender = sender(req.get("mobile_number")) ?: return@route StubServer.failure("Sender not registered")
            val b = sender.beneficiaries.firstOrNull { it.getInt("beneficiary_id").toString() == req.get("beneficiary_id") }
                ?: return@route StubServer.failure("Beneficiary not found")
            ask("delete", sender.mobile, b)
        }

        server.route("api/dmt/v1/confirm-delete-beneficiary") { req ->
            val p = confirm(req, "delete")
            if (p !is Pending) return@route p as JSONObject
            pending.values.remove(p)
            sender(p.mobile)?.beneficiaries?.remove(p.beneficiary)
            StubServer.ok("Beneficiary deleted")
        }

        server.route("api/dmt/v1/charges") { req ->
            val amount = req.get("amount").toIntOrNull()
            if (amount == null || amount <= 0) return@route StubServer.failure("Invalid amount")
            StubServer.ok("Charges").put("amount", amount).put("charges", String.format("%.2f", charges(amount)))
        }

        server.route("api/dmt/v1/transaction-otp") { req ->
            required(req, "mobile_number", "beneficiary_id", "account_number", "ifsc_code", "channel_id", "amount")
                ?.let { return@route it }
            val amount = req.get("amount").toIntOrNull() ?: 0
            val sender = sender(req.get("mobile_number")) ?: return@route StubServer.failure("Sender not registered")
            val b = sender.beneficiaries.firstOrNull {
                it.getInt("beneficiary_id").toString() == req.get("beneficiary_id") && it.getString("account_number") == req.get("account_number")
            }
            when {
                b == null -> StubServer.failure("Beneficiary not found")
                req.get("channel_id") !in listOf("1", "2") -> StubServer.failure("Invalid channel")
                amount <= 0 -> StubServer.failure("Invalid amount")
                amount > sender.limit -> StubServer.failure("Amount exceeds the sender's limit")
                amount + charges(amount) > req.user!!.balance -> StubServer.failure("Insufficient wallet balance")
                else -> ask("transaction", sender.mobile, b, amount).put("status", "success")
            }
        }

        server.route("api/dmt/v1/transaction") { req ->
            required(req, "mobile_number", "beneficiary_id", "channel_id", "amount", "transaction_pin", "otp", "ad1", "ad2")
                ?.let { return@route it }
            val p = confirm(req, "transaction")
            if (p !is Pending) return@route p as JSONObject
            val user = req.user!!
            val total = p.amount + charges(p.amount)
            val sender = sender(p.mobile)
            when {
                sender == null -> StubServer.failure("Sender not registered")
                p.beneficiary.getInt("beneficiary_id").toString() != req.get("beneficiary_id") || p.amount.toString() != req.get("amount") ->
                    StubServer.failure("The transaction does not match its OTP")
                req.get("transaction_pin") != TRANSACTION_PIN -> StubServer.failure("Invalid transaction PIN")
                total > user.balance -> StubServer.failure("Insufficient wallet balance")
                else -> {
                    pending.values.remove(p)
                    user.balance -= total
                    sender.limit -= p.amount
                    StubServer.ok("Transaction successful").put("amount", p.amount)
                        .put("charges", String.format("%.2f", charges(p.amount)))
                        .put("utr", (100000000000L + (Math.random() * 899999999999L).toLong()).toString())
                        .put("balance", String.format("%.2f", user.balance))
                }
            }
        }
    }
}
