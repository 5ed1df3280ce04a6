/*
 * Holds a status string plus optional slot, epoch and block height numbers.
 */
package app.aldavex.mobile

data class NetworkFacts(
  val status: String,
  val slot: Long?,
  val epoch: Long?,
  val blockHeight: Long?
)
