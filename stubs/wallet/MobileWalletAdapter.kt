/*
 * Stand-in for the Mobile Wallet Adapter clientlib, which no registry here serves (the wallet is an app
 * on the phone): only what WalletController calls. transact sends ACTION_VIEW on a solana-wallet: uri;
 * no activity resolves it -> NoWalletFound; RESULT_OK with the EXTRA_* extras -> Success; else Failure.
 */
package com.solana.mobilewalletadapter.clientlib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CompletableDeferred

class ActivityResultSender(private val activity: ComponentActivity) {
    private var pending = CompletableDeferred<ActivityResult>()

    // Registered here, so this is made before the activity starts (in onCreate).
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        pending.complete(it)
    }

    internal suspend fun send(intent: Intent): ActivityResult? {
        if (intent.resolveActivity(activity.packageManager) == null) return null
        pending = CompletableDeferred()
        launcher.launch(intent)
        return pending.await()
    }
}

class ConnectionIdentity(identityUri: Uri, iconUri: Uri, identityName: String)

object Solana {
    const val Mainnet = "solana:mainnet"
}

class AuthorizedAccount(val publicKey: ByteArray, val accountLabel: String?)

class AuthorizationResult(val authToken: String?, val accounts: List<AuthorizedAccount>)

sealed class TransactionResult {
    class Success(val authResult: AuthorizationResult) : TransactionResult()
    class NoWalletFound(val message: String?) : TransactionResult()
    class Failure(val message: String?) : TransactionResult()
}

class MobileWalletAdapter(connectionIdentity: ConnectionIdentity) {
    var blockchain = Solana.Mainnet
    private var authToken: String? = null

    fun setAuthToken(token: String?) {
        authToken = token
    }

    suspend fun transact(sender: ActivityResultSender, block: suspend () -> Unit): TransactionResult {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("solana-wallet:/v1/associate/local"))
            .putExtra(EXTRA_AUTH_TOKEN, authToken)
        val result = sender.send(intent) ?: return TransactionResult.NoWalletFound("No wallet app answers solana-wallet:")
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) return TransactionResult.Failure("Wallet request canceled")
        authToken = data.getStringExtra(EXTRA_AUTH_TOKEN)
        val account = data.getByteArrayExtra(EXTRA_PUBLIC_KEY)?.let { AuthorizedAccount(it, data.getStringExtra(EXTRA_ACCOUNT_LABEL)) }
        block()
        return TransactionResult.Success(AuthorizationResult(authToken, listOfNotNull(account)))
    }

    companion object {
        const val EXTRA_PUBLIC_KEY = "publicKey"
        const val EXTRA_ACCOUNT_LABEL = "accountLabel"
        const val EXTRA_AUTH_TOKEN = "authToken"
    }
}
