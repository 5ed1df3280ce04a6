package app.aldavex.mobile

private suspend fun connectWallet(
    onWallet: (WalletState) -> Unit,
    walletController: WalletController
) {
    // Failures are passed to onWallet instead of thrown. The error message may be null.
    val result = runCatching { walletController.connect() }
    onWallet(result.getOrElse { WalletState(error = it.message) })
}
