package stubserver

import java.net.URLEncoder
import java.util.Locale

/** The stand-in backend's endpoints for UPI add money, UPI transfer and the e-sign agreement. */
internal object UpiRoutes {
    /** The wallet's own UPI id, which add-money QR codes pay. */
    const val MERCHANT_VPA = "pelveriapay@icici"

    /** The UPI ids the stand-in's bank knows, with their holders' names. */
    val vpas = mapOf(
        "sunil.traders@okicici" to "Sunil Traders",
        "meena.devi@ybl" to "Meena Devi",
        "9812345678@paytm" to "Arun Nair"
    )

    private class Agreement(val id: String, val documentId: String, var signed: Boolean = false)

    fun register(server: StubServer) {
        var next = 1001
        val agreements = HashMap<String, Agreement>() // by user token

        fun amountOf(req: StubServer.Req) = req.get("amount").toDoubleOrNull()?.takeIf { it > 0 }
        fun rupees(amount: Double) = String.format(Locale.ROOT, "%.2f", amount)
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

        server.route("api/upi/add-money-qr") { req ->
            req.missing("mobile", "amount")?.let { return@route StubServer.failure("The $it field is required.") }
            val amount = amountOf(req) ?: return@route StubServer.failure("Enter a valid amount")
            val user = req.user!!
            val upi = "upi://pay?pa=$MERCHANT_VPA&pn=${enc("Pelveria Pay")}&tr=UPIADD${next++}" +
                "&am=${rupees(amount)}&cu=INR&tn=${enc("Wallet top-up " + user.username)}"
            StubServer.ok("Scan the QR code to add money").put("upi_string", upi)
        }

        server.route("api/upi/verify-name") { req ->
            req.missing("upi_id")?.let { return@route StubServer.failure("The $it field is required.") }
            val name = vpas[req.get("upi_id").lowercase()]
                ?: return@route StubServer.failure("No account found for this UPI id")
            StubServer.ok("UPI id verified").put("name", name)
        }

        server.route("api/upi/transfer") { req ->
            req.missing("mobile", "upi_id", "name", "amount")
                ?.let { return@route StubServer.failure("The $it field is required.") }
            val user = req.user!!
            val holder = vpas[req.get("upi_id").lowercase()]
                ?: return@route StubServer.failure("No account found for this UPI id")
            val amount = amountOf(req) ?: return@route StubServer.failure("Enter a valid amount")
            if (amount > user.balance) return@route StubServer.failure("Insufficient wallet balance")
            user.balance -= amount
            StubServer.ok("Rs ${rupees(amount)} sent to $holder")
                .put("txn_id", "UPI${next++}").put("balance", rupees(user.balance))
        }

        server.route("api/leegality/agreement") { req ->
            val user = req.user!!
            val agreement = agreements.getOrPut(user.token) { Agreement("AGR${next}", "DOC${next++}") }
            if (agreement.signed) return@route StubServer.failure("Agreement already signed")
            StubServer.ok("Agreement created").put("agreement_id", agreement.id)
                .put("documentId", agreement.documentId)
                .put("sign_url", server.baseUrl() + "api/leegality/sign?documentId=" + agreement.documentId)
        }

        // The signing page that sign_url opens: visiting it signs the document.
        server.route("api/leegality/sign", open = true) { req ->
            val agreement = agreements.values.firstOrNull { it.documentId == req.get("documentId") }
                ?: return@route StubServer.failure("Unknown document")
            agreement.signed = true
            StubServer.ok("Agreement signed")
        }

        server.route("api/leegality/status") { req ->
            val agreement = agreements[req.user!!.token] ?: return@route StubServer.failure("No agreement found")
            StubServer.ok(if (agreement.signed) "Agreement signed" else "Agreement pending signature")
                .put("agreement_id", agreement.id).put("documentId", agreement.documentId)
                .put("agreement_status", if (agreement.signed) "signed" else "pending")
        }
    }
}
