package app.aldavex.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Link
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each tab pairs its visible label with an icon. The order of the entries fixes each tab's
 * ordinal.
 */
private enum class MainTab(val label: String, val icon: ImageVector) {
    Today("Today", Icons.Default.Home),
    Sources("Sources", Icons.Default.Link),
    Compass("Compass", Icons.Default.Explore),
    Wallet("Wallet", Icons.Default.AccountBalanceWallet)
}
