/*
 * Stub backend: replaces the app's server (BuildConfig.API_URL), which can't be had here. A JDK
 * HttpServer on a local port answering ApiClient's three calls from backend.json beside this file.
 */
package app.aldavex.mobile.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

val HttpServer.apiUrl get() = "http://127.0.0.1:${address.port}/api"

object StubBackend {
    private val data by lazy { JSONObject(File("stubs/backend/backend.json").readText()) }

    private val routes by lazy { data.getJSONArray("routes").let { array -> List(array.length()) { array.getJSONObject(it) } } }

    /** Port 0 takes a free one; the base url is its apiUrl. */
    fun start(port: Int = 0): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/api/routes/today") { it.reply(200, today(it.query())) }
            createContext("/api/sources") { it.reply(200, JSONObject().put("items", data.getJSONArray("sources"))) }
            createContext("/api/review-message") { reviewMessage(it) }
            start()
        }

    private fun today(query: Map<String, String>): JSONObject {
        val focus = query["focus"] ?: "all"
        val items = routes.filter { focus == "all" || it.getString("category") == focus }
            .sortedByDescending { it.getInt("priority") }
            .take(query["limit"]?.toInt() ?: Int.MAX_VALUE)
        return JSONObject()
            .put("updatedAt", Instant.now().toString())
            .put("network", data.getJSONObject("network"))
            .put("items", JSONArray(items))
    }

    private fun reviewMessage(exchange: HttpExchange) {
        val body = JSONObject(exchange.requestBody.readBytes().decodeToString())
        val routeId = body.optString("routeId")
        val route = routes.firstOrNull { it.getString("id") == routeId }
            ?: return exchange.reply(400, JSONObject().put("error", if (routeId.isEmpty()) "routeId is required" else "Unknown route: $routeId"))
        val wallet = body.optString("walletAddress").ifEmpty { null }
        val domain = exchange.requestHeaders.getFirst("Host")
        val message = listOf(
            "$domain asks you to review: ${route.getString("title")} ($routeId)",
            wallet?.let { "Wallet: $it" } ?: "No wallet is attached",
            "Local checklist items: ${body.optInt("localChecklistCount")}"
        ).joinToString("\n")
        exchange.reply(200, JSONObject().put("message", message).put("timestamp", Instant.now().toString()).put("domain", domain))
    }

    private fun HttpExchange.query() = requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }

    private fun HttpExchange.reply(code: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println("Stub backend: ${start(args.firstOrNull()?.toInt() ?: 8080).apiUrl}")
    }
}
