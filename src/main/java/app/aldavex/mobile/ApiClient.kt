/*
 * Fetches daily routes, source listings and review messages as JSON over HTTP and turns them into
 * TodayResponse, SourceItem and ReviewMessage values. It also keeps built-in routes and sources
 * for use without a network. Each suspend method switches to Dispatchers.IO, builds a URL from
 * BASE_URL and passes through getJson or postJson into request. request throws on a non-2xx status
 * or an unparsable body. Missing text fields become empty strings through optString, but a missing
 * network object or items array makes the call throw.
 */
package app.aldavex.mobile

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
  // The system property api.url, read at each call, points a run or a test at another server.
  private val BASE_URL get() = System.getProperty("api.url") ?: BuildConfig.API_URL

  suspend fun today(focus: String): TodayResponse = withContext(Dispatchers.IO) {
    // The focus is URL-encoded so characters such as spaces or ampersands stay inside the query
    // value, and the server is asked for at most 12 routes.
    val json = getJson("$BASE_URL/routes/today?focus=${URLEncoder.encode(focus, "UTF-8")}&limit=12")
    val network = json.getJSONObject("network")
    // Slot, epoch and block height go through optLongOrNull, so an absent value is kept as null
    // instead of becoming 0.
    TodayResponse(
      updatedAt = json.optString("updatedAt"),
      network = NetworkFacts(
        status = network.optString("status"),
        slot = network.optLongOrNull("slot"),
        epoch = network.optLongOrNull("epoch"),
        blockHeight = network.optLongOrNull("blockHeight"),
      ),
      items = json.getJSONArray("items").toRoutes(),
    )
  }

  suspend fun sources(): List<SourceItem> = withContext(Dispatchers.IO) {
    val json = getJson("$BASE_URL/sources")
    val items = json.getJSONArray("items")
    buildList {
      for (index in 0 until items.length()) {
        val item = items.getJSONObject(index)
        // A missing relatedRouteIds array gives an empty list, so every SourceItem holds a
        // non-null list.
        add(
          SourceItem(
            id = item.optString("id"),
            name = item.optString("name"),
            kind = item.optString("kind"),
            url = item.optString("url"),
            summary = item.optString("summary"),
            claimBoundary = item.optString("claimBoundary"),
            relatedRouteIds = item.optJSONArray("relatedRouteIds").toStringList(),
          )
        )
      }
    }
  }

  suspend fun reviewMessage(routeId: String, walletAddress: String?, count: Int): ReviewMessage = withContext(Dispatchers.IO) {
    val body = JSONObject()
      .put("routeId", routeId)
      .put("localChecklistCount", count)
    // When no address is given, the walletAddress key is left out of the body rather than sent as
    // null.
    if (walletAddress != null) body.put("walletAddress", walletAddress)
    val json = postJson("$BASE_URL/review-message", body)
    ReviewMessage(
      message = json.optString("message"),
      timestamp = json.optString("timestamp"),
      domain = json.optString("domain"),
    )
  }

  fun offlineToday(focus: String): TodayResponse {
    // Focus "all" keeps every built-in route, and any other value keeps only exact category
    // matches, so "source" keeps two of the four routes.
    val items = offlineRoutes().filter { focus == "all" || it.category == focus }
    // The status is reported as degraded with no slot, epoch or block height, which marks the data
    // as not live.
    return TodayResponse(
      updatedAt = "Offline cache",
      network = NetworkFacts("degraded", null, null, null),
      items = items,
    )
  }

  fun offlineSources(): List<SourceItem> = listOf(
    SourceItem("solana-mobile", "Solana Mobile", "official", "https://solanamobile.com/", "First-party Seeker and Solana Mobile product context.", "Reading this source does not prove rewards, eligibility, or official task completion.", listOf("seeker-source-scan", "mobile-dapp-route")),
    SourceItem("solana-docs", "Solana Docs", "developer", "https://solana.com/docs", "Core Solana documentation for network concepts, wallet flows, and app builders.", "Docs are educational context, not app-specific reward instructions.", listOf("docs-primer")),
    SourceItem("solana-actions", "Solana Actions and Blinks", "developer", "https://solana.com/docs/advanced/actions", "Public context for source-backed Solana actions that can be opened from mobile surfaces.", "Action links can request wallet approval; review the wallet prompt before signing.", listOf("action-link-review")),
  )

  /**
   * Arguments follow RouteItem's constructor order. Priorities run 94, 86, 80 and 76, and only the
   * wallet readiness route has walletRequired set to true.
   */
  private fun offlineRoutes(): List<RouteItem> = listOf(
    RouteItem("seeker-source-scan", "Scan the official Seeker source", "Start with first-party context before opening social links.", "source", 94, 4, "Solana Mobile", "https://solanamobile.com/", "Source first", "Low claim risk", false, true, "Use first-party public context as the safest starting point when network data is stale.", listOf("Open the source page", "Confirm the page identity", "Save a local review receipt"), listOf("What page did you open?", "What claim boundary should you remember?"), "Does not prove rewards or eligibility."),
    RouteItem("mobile-dapp-route", "Review the mobile dApp path", "Check how a mobile app action is supposed to be discovered.", "app", 86, 7, "Solana Mobile", "https://solanamobile.com/dapp-publishing", "App context", "Medium claim risk", false, true, "App discovery context is useful before trusting social routes.", listOf("Open publishing context", "Note distribution requirements", "Save a route receipt"), listOf("Which source describes the route?", "Is there any reward promise?"), "Does not certify an app or verify reward availability."),
    RouteItem("wallet-readiness-check", "Prepare wallet review identity", "Connect only when a review message is worth signing.", "wallet", 80, 3, "Quest Compass", "https://solanamobile.com/", "Wallet optional", "Approval required", true, true, "A plain review message can attach identity without custody or transaction execution.", listOf("Read message preview", "Open wallet approval", "Save signature result or cancel reason"), listOf("What message did the wallet show?", "Was the wallet prompt expected?"), "A signature is only a local review identity, not a reward claim."),
    RouteItem("action-link-review", "Review a Solana action source", "Learn what an action link can ask your wallet to approve.", "source", 76, 8, "Solana Actions Docs", "https://solana.com/docs/advanced/actions", "Read before sign", "Wallet prompt risk", false, true, "Action-style links should be understood before wallet approval.", listOf("Read action overview", "Identify wallet approval point", "Record review note"), listOf("Where does user approval happen?", "What should never be signed blindly?"), "Does not execute or endorse any action."),
  )

  /**
   * isNull is true for an absent key as well as an explicit JSON null, so both cases map to null.
   */
  private fun JSONObject.optLongOrNull(key: String): Long? = if (isNull(key)) null else optLong(key)

  /**
   * A null array, which optJSONArray returns for a missing key, gives an empty list.
   */
  private fun JSONArray?.toStringList(): List<String> = if (this == null) emptyList() else List(length()) { getString(it) }

  // A route object's keys are RouteItem's property names.
  private fun JSONArray.toRoutes(): List<RouteItem> = List(length()) { index ->
    val item = getJSONObject(index)
    fun text(key: String) = item.optString(key)
    // An absent key gives an empty string for text, 0 for priority and minutes, and false for both
    // flags. Because the arguments are positional, their order must track the constructor.
    RouteItem(
      text("id"), text("title"), text("subtitle"), text("category"), item.optInt("priority"),
      item.optInt("timeEstimateMinutes"), text("sourceName"), text("sourceUrl"), text("statusLabel"), text("riskLabel"),
      item.optBoolean("walletRequired"), item.optBoolean("signedReviewAvailable"), text("whyNow"),
      item.optJSONArray("steps").toStringList(), item.optJSONArray("evidencePrompts").toStringList(), text("forbiddenClaim"),
    )
  }

  /**
   * getJson and postJson block the calling thread, and the suspend methods above call them only
   * inside Dispatchers.IO.
   */
  fun getJson(url: String): JSONObject {
    return request(url, "GET", null)
  }

  fun postJson(url: String, body: JSONObject): JSONObject {
    return request(url, "POST", body)
  }

  private fun request(url: String, method: String, body: JSONObject?): JSONObject {
    // Connect and read each time out after 3500 ms, and the timeout propagates to the caller as an
    // exception.
    val connection = (URL(url).openConnection() as HttpURLConnection).apply {
      requestMethod = method
      connectTimeout = 3500
      readTimeout = 3500
      setRequestProperty("Accept", "application/json")
      if (body != null) {
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        // The body is written before responseCode is read, because reading the status sends the
        // request and ends the output phase.
        outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
      }
    }
    // Error responses are read from errorStream, which can be null, so the text falls back to an
    // empty string.
    val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
    val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
    // Any non-2xx status throws IllegalStateException with the code and body, for example "HTTP
    // 404: …", before JSON parsing is attempted.
    if (connection.responseCode !in 200..299) error("HTTP ${connection.responseCode}: $text")
    // A 2xx body that is empty or is not a JSON object makes the JSONObject constructor throw.
    return JSONObject(text)
  }
}
