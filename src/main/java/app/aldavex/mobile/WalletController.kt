/*
 * Connects to a Solana wallet through the Mobile Wallet Adapter and keeps the account in
 * SharedPreferences so later launches can restore it. The adapter is built with the saved auth
 * token. load reads the stored key and label without contacting the wallet. connect runs a
 * transact session, saves the first returned account's key, label and token, and maps each result
 * type to a WalletState.
 */
package app.aldavex.mobile

import android.content.SharedPreferences
import android.net.Uri
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import com.solana.mobilewalletadapter.clientlib.ConnectionIdentity
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import com.solana.mobilewalletadapter.clientlib.Solana
import com.solana.mobilewalletadapter.clientlib.TransactionResult

internal class WalletController(
    private val sender: ActivityResultSender,
    private val prefs: SharedPreferences
) {
    private val adapter = MobileWalletAdapter(
        connectionIdentity = ConnectionIdentity(
            identityUri = Uri.parse("https://wallet-app.example"),
            iconUri = Uri.parse("favicon.ico"),
            identityName = "Quest Compass"
        )
    ).apply {
        blockchain = Solana.Mainnet
        // Reuse the auth token saved by a previous connection
        setAuthToken(prefs.getString(KEY_AUTH_TOKEN, null))
    }

    fun load(): WalletState {
        val publicKey = prefs.getString(KEY_PUBLIC_KEY, null).orEmpty()
        val accountLabel = prefs.getString(KEY_ACCOUNT_LABEL, null)
        // A blank or missing key yields the default disconnected state, even when a label is
        // stored.
        return if (publicKey.isBlank()) {
            WalletState()
        } else {
            WalletState(publicKey = publicKey, accountLabel = accountLabel, connected = true)
        }
    }

    suspend fun connect(): WalletState {
        // The block sends no requests, so the session serves just to obtain the authResult read
        // below.
        val result = adapter.transact(sender) {}

        return when (result) {
            is TransactionResult.Success -> {
                // Only the first authorized account is kept; an empty list returns an error state
                // without writing prefs.
                val account = result.authResult.accounts.firstOrNull()
                    ?: return WalletState(error = "Wallet returned no account")
                val publicKey = Base58Codec.encode(account.publicKey)
                // All three keys go into one edit, and apply writes them asynchronously.
                prefs.edit()
                    .putString(KEY_PUBLIC_KEY, publicKey)
                    .putString(KEY_ACCOUNT_LABEL, account.accountLabel)
                    .putString(KEY_AUTH_TOKEN, result.authResult.authToken)
                    .apply()
                WalletState(
                    publicKey = publicKey,
                    accountLabel = account.accountLabel,
                    connected = true
                )
            }
            is TransactionResult.NoWalletFound -> {
                WalletState(error = result.message ?: "No Solana wallet found")
            }
            is TransactionResult.Failure -> {
                WalletState(error = result.message ?: "Wallet connection failed")
            }
        }
    }

    companion object {
        private const val KEY_PUBLIC_KEY = "publicKey"
        private const val KEY_ACCOUNT_LABEL = "accountLabel"
        private const val KEY_AUTH_TOKEN = "authToken"
    }
}
