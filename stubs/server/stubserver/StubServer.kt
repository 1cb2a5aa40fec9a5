/*
 * Stand-in for the app's backend and the outlet onboarding server, which can't be had here.
 * One small HTTP server on 127.0.0.1 (a free port) with in-memory state; tests and the start
 * run it in-process. Each area of the app registers its endpoints from its own *Routes file.
 * OTPs are made at random and printed, standing in for the SMS gateway.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom

class StubServer private constructor() {

    /** A signed-in user of the stand-in: the seeded retailer or distributor. */
    class User(
        val token: String, val username: String, val password: String,
        val firstName: String, val lastName: String, val email: String, val mobile: String,
        val shopName: String, val roleId: Int, var balance: Double, var aepsBalance: Double
    ) {
        var outstanding = 0.0
    }

    /** A request: path, method, the query and form fields together, and the raw body. */
    class Req(val exchange: HttpExchange, val body: String, val params: Map<String, String>, val user: User?) {
        val method: String = exchange.requestMethod
        val path: String = exchange.requestURI.path

        fun get(name: String): String = params[name] ?: ""

        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

        /** The first of the named fields that is missing or blank, or null when all are given. */
        fun missing(vararg names: String): String? = names.firstOrNull { get(it).isBlank() }
    }

    val users = linkedMapOf(
        RETAILER_TOKEN to User(RETAILER_TOKEN, "9876500001", "secret", "Asha", "Verma", "asha@example.in",
            "9876500001", "Asha Mobile Point", 8, 2500.00, 730.50),
        DISTRIBUTOR_TOKEN to User(DISTRIBUTOR_TOKEN, "9876500002", "secret", "Ravi", "Kumar", "ravi@example.in",
            "9876500002", "Ravi Distributors", 5, 15000.00, 0.0)
    )
    private val routes = LinkedHashMap<String, (Req) -> JSONObject>()
    private val openPaths = HashSet<String>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { serve(it) }
        HomeRoutes.register(this)
        VoucherRoutes.register(this)
        UpiRoutes.register(this)
        TransferRoutes.register(this)
        BeneficiaryRoutes.register(this)
        AepsRoutes.register(this)
        server.start()
    }

    /** Base URL ending in "/", as Retrofit's baseUrl wants it. */
    fun baseUrl() = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    /**
     * Registers an endpoint by its path, without a leading slash ("api/..."). Only an open
     * endpoint answers a request that carries no known api_token.
     */
    fun route(path: String, open: Boolean = false, handler: (Req) -> JSONObject) {
        routes["/$path"] = handler
        if (open) openPaths.add("/$path")
    }

    private fun serve(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = LinkedHashMap<String, String>()
        parse(exchange.requestURI.rawQuery, params)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("application/x-www-form-urlencoded")) parse(body, params)
        if (type.startsWith("multipart/form-data")) parseMultipart(body, type, params)
        var token = params["api_token"]
        val auth = exchange.requestHeaders.getFirst("Authorization")
        if (token.isNullOrEmpty() && auth != null) token = auth.removePrefix("Bearer ").trim()
        val req = Req(exchange, body, params, users[token])
        val handler = routes[req.path]
        var code = 200
        val reply = try {
            when {
                handler == null -> { code = 404; failure("Not found: ${req.path}") }
                req.user == null && req.path !in openPaths -> { code = 401; failure("Unauthenticated") }
                else -> synchronized(this) { handler(req) }
            }
        } catch (e: Exception) {
            code = 500
            failure(e.message ?: e.toString())
        }
        val out = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, out.size.toLong())
        exchange.responseBody.use { it.write(out) }
    }

    companion object {
        const val RETAILER_TOKEN = "retailer-token-8f2c"
        const val DISTRIBUTOR_TOKEN = "distributor-token-41ad"
        private val random = SecureRandom()

        fun start() = StubServer()

        /** A six-digit OTP, printed as the SMS gateway would send it. */
        fun newOtp(purpose: String): String {
            val otp = String.format("%06d", random.nextInt(1_000_000))
            println("[stub SMS] $purpose OTP: $otp")
            return otp
        }

        fun ok(message: String): JSONObject = JSONObject().put("status", "success").put("message", message)

        fun failure(message: String): JSONObject = JSONObject().put("status", "failure").put("message", message)

        private fun parse(encoded: String?, into: MutableMap<String, String>) {
            if (encoded.isNullOrEmpty()) return
            for (pair in encoded.split("&")) {
                val key = pair.substringBefore("=")
                val value = if (pair.contains("=")) pair.substringAfter("=") else ""
                into[URLDecoder.decode(key, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
            }
        }

        private fun parseMultipart(body: String, type: String, into: MutableMap<String, String>) {
            val boundary = "--" + type.substringAfter("boundary=").trim('"')
            for (part in body.split(boundary)) {
                val split = part.indexOf("\r\n\r\n")
                if (split < 0) continue
                val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, split)) ?: continue
                into[name.groupValues[1]] = part.substring(split + 4).removeSuffix("\r\n")
            }
        }
    }
}
