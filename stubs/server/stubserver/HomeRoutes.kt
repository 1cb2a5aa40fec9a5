package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

/**
 * The stand-in backend's endpoints for the home dashboard: check-balance (the signed-in user's
 * details, balances, company, banners, services and today's sales, encrypted as the app decrypts
 * them) and the fund request (recorded per user, pending the company's approval).
 */
internal object HomeRoutes {
    /** The key the app holds as HomeFragment.cipherKey. */
    const val CIPHER_KEY = "CIPHER_KEY_HERE_"
    const val COMMISSION_RATE = 0.005

    /** Profile fields the stand-in's User doesn't carry, by username. */
    private val profiles = mapOf(
        "9876500001" to listOf("12 Station Road", "Jaipur", "Rajasthan", "Jaipur", "302001", "ABCPV1234K", "50100012345678", "HDFC0000123"),
        "9876500002" to listOf("4 Market Lane", "Lucknow", "Uttar Pradesh", "Lucknow", "226001", "BKRPK5678L", "50100087654321", "SBIN0001234")
    )

    /** Service categories as recharge_badge carries them: id, title, tiles (service_id to name). */
    private val categories = listOf(
        Triple("1", "Recharge", listOf("1" to "Prepaid", "2" to "Postpaid", "3" to "DTH", "4" to "Data Card")),
        Triple("2", "Bill Payment", listOf("11" to "Electricity", "12" to "Water", "13" to "Gas", "14" to "Broadband",
            "15" to "FASTag")),
        Triple("4", "Money Transfer", listOf("101" to "Money Transfer", "102" to "Express Pay")),
        Triple("5", "AEPS", listOf("201" to "AEPS Onboarding", "202" to "Balance Enquiry", "203" to "Mini Statement",
            "204" to "Cash Withdrawal", "205" to "Aadhaar Pay", "206" to "AEPS New", "207" to "Biometric KYC")),
        Triple("7", "UPI", listOf("301" to "UPI Transfer")),
        Triple("8", "Agreement", listOf("401" to "E-Agreement")),
        Triple("9", "Other", listOf("501" to "PAN Card", "502" to "Insurance", "503" to "Travel")),
        Triple("10", "Add Money", listOf())
    )

    private val fundRequests = WeakHashMap<StubServer, MutableList<JSONObject>>()

    /** The fund requests a server has recorded, newest last. */
    fun fundRequests(server: StubServer): List<JSONObject> = fundRequests[server] ?: listOf()

    fun register(server: StubServer) {
        val requests = ArrayList<JSONObject>()
        fundRequests[server] = requests
        // Wallet balances when the day (this server) began: what has left a wallet since was sold.
        val opening = server.users.values.associate { it.token to it.balance }
        val icons = listOf(0x1A4FA0, 0xE5533D, 0x2E9D5B, 0xF29D1F, 0x7B4FC9, 0x00897B, 0x6D4C41, 0x546E7A)
            .map { image(48, 48, Color(it), null) }
        val banners = JSONArray()
        for ((i, c) in listOf(0x1A4FA0, 0xF29D1F, 0x2E9D5B).withIndex()) {
            banners.put(JSONObject().put("id", i + 1).put("image", image(720, 240, Color(c), Color(0xFFFFFF))))
        }
        val services = JSONArray()
        for ((i, category) in categories.withIndex()) {
            val tiles = JSONArray()
            for ((id, name) in category.third) {
                tiles.put(JSONObject().put("service_id", id).put("service_name", name)
                    .put("service_image", icons[i % icons.size]).put("bbps", if (category.first == "2") "1" else "0")
                    .put("report_title", "$name report").put("report_url", "api/reports/$id").put("report_is_static", "0"))
            }
            services.put(JSONObject().put("id", category.first).put("title", category.second).put("data", tiles))
        }

        server.route("api/application/v1/check-balance") { req ->
            val u = req.user!!
            val p = profiles[u.username] ?: List(8) { "" }
            val sale = maxOf(0.0, (opening[u.token] ?: u.balance) - u.balance)
            val details = JSONObject().put("first_name", u.firstName).put("last_name", u.lastName).put("email", u.email)
                .put("mobile", u.mobile).put("role_id", u.roleId.toString()).put("scheme_id", "1")
                .put("joining_date", "2023-04-01").put("address", p[0]).put("city", p[1]).put("state_id", p[2])
                .put("district_id", p[3]).put("pin_code", p[4]).put("shop_name", u.shopName).put("office_address", p[0])
                .put("call_back_url", "").put("profile_photo", "").put("shop_photo", "").put("gst_regisration_photo", "")
                .put("pancard_photo", "").put("cancel_cheque", "").put("address_proof", "").put("kyc_status", "1")
                .put("kyc_remark", "").put("mobile_verified", "1").put("lock_amount", "0.00").put("session_id", "")
                .put("active", "1").put("reason", "").put("api_token", u.token).put("user_balance", money(u.balance))
                .put("aeps_balance", money(u.aepsBalance)).put("outstanding", money(u.outstanding))
                .put("lien_amount", "0.00").put("pan_number", p[5]).put("account_number", p[6]).put("ifsc_code", p[7])
                .put("agentonboarding", "0").put("ekyc", "0")
            val company = JSONObject().put("company_name", "Pelveria Pay").put("company_email", "support@pelveria.example")
                .put("company_address", "1 Finance Park").put("company_address_two", "Jaipur 302001")
                .put("support_number", "1800123456").put("whatsapp_number", "9876500000").put("company_logo", "")
                .put("company_website", "https://pelveria.example").put("news", "Welcome to Pelveria Pay")
                .put("sender_id", "PELVPY").put("view_plan", "1").put("upi_id", "pelveria@upi")
            val data = JSONObject().put("userdetails", details).put("companydetails", company).put("banner", banners)
                .put("recharge_badge", services)
                .put("sales", JSONObject().put("today_sale", money(sale)).put("today_profit", money(sale * COMMISSION_RATE)))
            StubServer.ok("Balance").put("data", encrypt(data.toString()))
        }

        server.route("api/application/v1/fund-request") { req ->
            req.missing("amount", "reference_number", "remark")?.let { return@route StubServer.failure("The $it field is required.") }
            val amount = req.get("amount").toDoubleOrNull()
            if (amount == null || amount <= 0) return@route StubServer.failure("The amount must be more than zero.")
            val id = "FR" + (1001 + requests.size)
            requests.add(JSONObject().put("id", id).put("username", req.user!!.username).put("amount", money(amount))
                .put("reference_number", req.get("reference_number")).put("remark", req.get("remark"))
                .put("status", "Pending")
                .put("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())))
            StubServer.ok("Fund request $id of Rs ${money(amount)} submitted")
        }
    }

    private fun money(v: Double) = "%.2f".format(Locale.US, v)

    /** Base64 of a random 16-byte IV and the AES/CBC/PKCS5Padding cipher text under [CIPHER_KEY]. */
    fun encrypt(text: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(CIPHER_KEY.toByteArray(), "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray()))
    }

    /** A PNG data URL: a solid colour, with a band across its middle when [band] is given. */
    private fun image(w: Int, h: Int, color: Color, band: Color?): String {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = color
        g.fillRect(0, 0, w, h)
        if (band != null) {
            g.color = band
            g.fillRect(w / 12, h * 2 / 5, w * 5 / 6, h / 5)
        }
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray())
    }
}
