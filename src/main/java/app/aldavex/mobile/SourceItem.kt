/*
 * Immutable source description whose relatedRouteIds holds plain string ids, in list order.
 */
package app.aldavex.mobile

data class SourceItem(
  val id: String,
  val name: String,
  val kind: String,
  val url: String,
  val summary: String,
  val claimBoundary: String,
  val relatedRouteIds: List<String>
)
