/*
 * Immutable description of one route: text fields, numeric priority and minute estimate, two
 * boolean flags, and ordered step and evidence-prompt lists.
 */
package app.aldavex.mobile

data class RouteItem(
  val id: String,
  val title: String,
  val subtitle: String,
  val category: String,
  val priority: Int,
  val timeEstimateMinutes: Int,
  val sourceName: String,
  val sourceUrl: String,
  val statusLabel: String,
  val riskLabel: String,
  val walletRequired: Boolean,
  val signedReviewAvailable: Boolean,
  val whyNow: String,
  val steps: List<String>,
  val evidencePrompts: List<String>,
  val forbiddenClaim: String
)
