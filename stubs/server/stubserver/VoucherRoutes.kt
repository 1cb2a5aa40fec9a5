package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The stand-in backend's endpoints for members and vouchers: the distributor's members with
 * their figures, vouchers kept per member and paged, payment methods.
 */
internal object VoucherRoutes {
    private const val PAGE_SIZE = 10
    private val METHODS = listOf("Cash on bank", "NEFT / RTGS", "Transfer/IMPS", "UPI / BARCODE", "OTHERS",
        "Cash On Hand", "Cheque")

    /** A member of a distributor; received is the sum of its vouchers, outstanding what is left. */
    private class Member(val id: String, val distributor: String, val user: StubServer.User,
                 val refill: Double, val debit: Double) {
        val vouchers = ArrayList<JSONObject>()
        fun received() = vouchers.sumOf { it.getString("amount").toDouble() }
        fun outstanding() = refill - debit - received()
    }

    fun register(server: StubServer) {
        val retailer = server.users.getValue(StubServer.RETAILER_TOKEN)
        val distributor = server.users.getValue(StubServer.DISTRIBUTOR_TOKEN).username
        val other = StubServer.User("", "RT1002", "", "Meena", "Shah", "meena@example.in", "9876500003",
            "Meena Telecom", 8, 940.0, 0.0)
        val members = listOf(Member("11", distributor, retailer, 20000.0, 500.0),
            Member("12", distributor, other, 5000.0, 0.0))
        var nextId = 1
        fun addVoucher(m: Member, date: String, method: String, amount: Double, refNo: String, remarks: String) {
            m.vouchers.add(0, JSONObject().put("id", (nextId++).toString())
                .put("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
                .put("voucher_date", date).put("paymentmethod_id", method)
                .put("amount", "%.2f".format(Locale.US, amount)).put("ref_no", refNo).put("remarks", remarks))
            m.user.outstanding = m.outstanding()
        }
        for (i in 1..12) addVoucher(members[0], "2024-3-$i", ((i - 1) % 7 + 1).toString(), 1000.0, "REF$i", "Payment $i")
        addVoucher(members[1], "2024-4-2", "7", 1500.0, "CHQ4411", "Cheque deposit")

        fun money(v: Double) = "%.2f".format(Locale.US, v)
        fun member(req: StubServer.Req) = members.find { it.id == req.get("child_id") && it.distributor == req.user!!.username }

        server.route("api/voucher/members") { req ->
            val list = JSONArray()
            for (m in members.filter { it.distributor == req.user!!.username }) {
                list.put(JSONObject().put("id", m.id).put("shop_name", m.user.shopName).put("email", m.user.email)
                    .put("mobile", m.user.mobile).put("balance", money(m.user.balance))
                    .put("role", if (m.user.roleId == 8) "Retailer" else "Distributor")
                    .put("outstanding", money(m.outstanding())).put("received", money(m.received()))
                    .put("debit", money(m.debit)).put("refill", money(m.refill)))
            }
            StubServer.ok("Members").put("members", list)
        }

        server.route("api/voucher/list") { req ->
            req.missing("child_id")?.let { return@route fieldError(it, "The $it field is required.") }
            val m = member(req) ?: return@route fieldError("child_id", "The selected child id is invalid.")
            val pages = maxOf(1, (m.vouchers.size + PAGE_SIZE - 1) / PAGE_SIZE)
            val page = (req.get("page").toIntOrNull() ?: 1).coerceIn(1, pages)
            val reports = JSONArray()
            m.vouchers.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { reports.put(it) }
            StubServer.ok("Vouchers").put("page", page).put("pages", pages).put("reports", reports)
        }

        server.route("api/voucher/add") { req ->
            req.missing("voucher_date", "paymentmethod_id", "amount", "ref_no", "remarks", "child_id")?.let {
                return@route fieldError(it, "The ${it.replace('_', ' ')} field is required.")
            }
            val amount = req.get("amount").toDoubleOrNull()
            val method = req.get("paymentmethod_id").toIntOrNull()
            val m = member(req)
            when {
                amount == null || amount <= 0 -> fieldError("amount", "The amount must be greater than 0.")
                method == null || method !in 1..METHODS.size ->
                    fieldError("paymentmethod_id", "The selected paymentmethod id is invalid.")
                m == null -> fieldError("child_id", "The selected child id is invalid.")
                else -> {
                    addVoucher(m, req.get("voucher_date"), method.toString(), amount, req.get("ref_no"), req.get("remarks"))
                    StubServer.ok("Voucher added successfully")
                }
            }
        }

        server.route("api/voucher/delete") { req ->
            req.missing("id")?.let { return@route fieldError(it, "The $it field is required.") }
            val m = members.filter { it.distributor == req.user!!.username }
                .find { m -> m.vouchers.removeIf { it.getString("id") == req.get("id") } }
                ?: return@route StubServer.failure("Voucher not found")
            m.user.outstanding = m.outstanding()
            StubServer.ok("Voucher deleted successfully")
        }

        server.route("api/voucher/payment-methods") { _ ->
            val methods = JSONArray()
            METHODS.forEachIndexed { i, name ->
                methods.put(JSONObject().put("paymentmethod_id", i + 1).put("payment_type", name))
            }
            StubServer.ok("Payment methods").put("methods", methods)
        }
    }

    /** A field error as the app reads it: {"errors": {"field": ["message"]}}. */
    private fun fieldError(field: String, message: String): JSONObject =
        StubServer.failure(message).put("errors", JSONObject().put(field, JSONArray().put(message)))
}
