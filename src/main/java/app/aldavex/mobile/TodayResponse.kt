/*
 * Bundles an update timestamp, one NetworkFacts value and an ordered list of RouteItem entries.
 */
package app.aldavex.mobile

data class TodayResponse(
  val updatedAt: String,
  val network: NetworkFacts,
  val items: List<RouteItem>
)
