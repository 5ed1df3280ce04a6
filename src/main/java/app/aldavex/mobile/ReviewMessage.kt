/*
 * Immutable message text with its timestamp and domain, all kept as plain strings.
 */
package app.aldavex.mobile

data class ReviewMessage(
  val message: String,
  val timestamp: String,
  val domain: String
)
