package app.aldavex.mobile

import androidx.compose.runtime.MutableState

private suspend fun prepareReviewMessage(wallet: WalletState, message: MutableState<String>) {
    val result = runCatching {
        ApiClient.reviewMessage(
            routeId = "seeker-source-scan",
            walletAddress = wallet.publicKey.takeIf { wallet.connected },
            count = 2
        ).message
    }
    // On failure the error text replaces the message, so the state always holds a string.
    message.value = result.getOrElse { "Unable to prepare review message: ${it.message}" }
}
