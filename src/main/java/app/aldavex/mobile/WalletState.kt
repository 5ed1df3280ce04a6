/*
 * Immutable wallet UI snapshot; the defaults describe a disconnected wallet with no error.
 */
package app.aldavex.mobile

internal data class WalletState(
    val publicKey: String = "",
    val accountLabel: String? = null,
    val connected: Boolean = false,
    val connecting: Boolean = false,
    val error: String? = null
)
