/*
 * Builds a four-tab Compose screen. Today fetches routes through ApiClient, narrowed by a focus
 * chip, and tapping one stores it and switches to Compass, which shows that route's guide and can
 * save a receipt string in SharedPreferences. Sources lists source cards with links, and Wallet
 * connects through WalletController and asks ApiClient for a review message. Each fetch goes
 * through Loaded, which reloads when its key changes or Retry is tapped, and composes an offline
 * value under the error when a load fails. Tab, route and wallet live in MainScreen's remembered
 * state, so they survive tab switches but a recreated activity starts over.
 */
package app.aldavex.mobile

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These private "quest_compass" preferences back both the wallet controller and the
        // Compass receipt, which is why both outlive the activity.
        val prefs = getSharedPreferences("quest_compass", MODE_PRIVATE)
        // The sender is created in onCreate, before the activity starts, as activity-result
        // registration requires.
        val walletController = WalletController(ActivityResultSender(this), prefs)
        setContent { MaterialTheme { MainScreen(walletController, prefs) } }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MainScreen(walletController: WalletController, prefs: SharedPreferences) {
    // Plain remember, so a recreated activity opens on Today with no route picked.
    var tab by remember { mutableStateOf(MainTab.Today) }
    var route by remember { mutableStateOf<RouteItem?>(null) }
    // load() runs when MainScreen first composes, so after recreation the wallet comes back from
    // whatever the controller stored.
    var wallet by remember { mutableStateOf(walletController.load()) }
    // The scope belongs to MainScreen, not WalletTab, so a connect started on the Wallet tab keeps
    // running after the user switches tabs.
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            if (tab == MainTab.Compass) {
                // Only Compass has a top bar; its back arrow returns to Today but keeps route, so
                // Compass reopens on the same guide.
                TopAppBar(
                    title = { Text(route?.title ?: "Route guide") },
                    navigationIcon = {
                        IconButton({ tab = MainTab.Today }, content = ButtonContents.backLambda)
                    }
                )
            }
        },
        bottomBar = {
            NavigationBar {
                // The bar follows the declaration order of MainTab.
                MainTab.entries.forEach {
                    NavigationBarItem(tab == it, { tab = it }, { Icon(it.icon, null) }, label = { Text(it.label) })
                }
            }
        }
    ) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            when (tab) {
                MainTab.Today -> TodayTab {
                    route = it
                    tab = MainTab.Compass
                }
                // The Unit key never changes, but Loaded's state is dropped when this tab leaves
                // composition, so coming back to Sources fetches again.
                MainTab.Sources -> Loaded(Unit, { ApiClient.sources() }, ApiClient::offlineSources) { Sources(it) }
                MainTab.Compass -> CompassTab(route, prefs)
                MainTab.Wallet -> WalletTab(wallet, { wallet = it }, walletController, scope)
            }
        }
    }
}

// Loads again when key changes or Retry is tapped; a failure shows its message, Retry and the offline value.
@Composable
private fun <T> Loaded(key: Any, load: suspend () -> T, offline: () -> T, ready: @Composable (T) -> Unit) {
    // Bumping attempt is the only way to rerun a load for an unchanged key.
    var attempt by remember { mutableIntStateOf(0) }
    // Keyed on key so a new focus shows Loading at once instead of the previous focus's result.
    var state by remember(key) { mutableStateOf<LoadState<T>>(LoadState.Loading) }
    // A new key or attempt cancels the running load before starting another, so a slow old
    // response cannot overwrite the new one.
    LaunchedEffect(key, attempt) {
        state = LoadState.Loading
        // An exception without a message shows its toString, so the error line still names it.
        state = runCatching { load() }.fold({ LoadState.Ready(it) }, { LoadState.Error(it.message ?: it.toString()) })
    }
    when (val current = state) {
        LoadState.Loading -> CircularProgressIndicator()
        is LoadState.Error -> {
            Text(current.message, color = MaterialTheme.colorScheme.error)
            Button({ attempt++ }, content = ButtonContents.retryLambda)
            ready(offline())
        }
        is LoadState.Ready -> ready(current.value)
    }
}

@Composable
private fun TodayTab(onRoute: (RouteItem) -> Unit) {
    // Focus lives in TodayTab, so leaving the tab resets it to "all".
    var focus by remember { mutableStateOf("all") }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf("all", "source", "app", "wallet").forEach { FilterChip(focus == it, { focus = it }, { Text(it) }) }
    }
    // Focus doubles as Loaded's key: picking "wallet" after "all" resets to Loading and fetches
    // the "wallet" list, with the "wallet" offline list as fallback.
    Loaded(focus, { ApiClient.today(focus) }, { ApiClient.offlineToday(focus) }) { Today(it, onRoute) }
}

@Composable
private fun Today(today: TodayResponse, onRoute: (RouteItem) -> Unit) {
    val network = today.network
    Text("Updated: ${today.updatedAt}")
    // Missing facts are dropped: slot 301234567, epoch 697 and no block height give "Network: stub
    // ok · slot 301234567 · epoch 697".
    Text(
        listOfNotNull(
            "Network: ${network.status}",
            network.slot?.let { "slot $it" },
            network.epoch?.let { "epoch $it" },
            network.blockHeight?.let { "block height $it" }
        ).joinToString(" · ")
    )
    today.items.forEach { route ->
        Card({ onRoute(route) }, Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp)) {
                Text(route.title, style = MaterialTheme.typography.titleMedium)
                Text(route.subtitle)
                Text("${route.category} · priority ${route.priority} · ${route.timeEstimateMinutes} min")
                Text("${route.statusLabel} · ${route.riskLabel}")
                if (route.walletRequired) Text("Wallet required")
            }
        }
    }
}

@Composable
private fun Sources(sources: List<SourceItem>) {
    val context = LocalContext.current
    sources.forEach { source ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp)) {
                Text(source.name, style = MaterialTheme.typography.titleMedium)
                Text(source.kind)
                Text(source.summary)
                Text(source.claimBoundary)
                Text("Routes: ${source.relatedRouteIds.joinToString()}")
                TextButton({ context.openUrl(source.url) }, content = ButtonContents.openSourceTextButtonLambda)
            }
        }
    }
}

@Composable
private fun CompassTab(route: RouteItem?, prefs: SharedPreferences) {
    // Read from preferences when CompassTab enters composition; each save then updates both this
    // state and the preferences.
    var receipt by remember { mutableStateOf(prefs.getString(KEY_RECEIPT, null)) }
    if (route == null) {
        Text("Pick a route on Today to open its guide.")
    } else {
        val context = LocalContext.current
        Text(route.whyNow)
        Text("Steps", style = MaterialTheme.typography.titleMedium)
        route.steps.forEachIndexed { index, step -> Text("${index + 1}. $step") }
        Text("Evidence prompts", style = MaterialTheme.typography.titleMedium)
        route.evidencePrompts.forEach { Text("• $it") }
        Text("Forbidden claim: ${route.forbiddenClaim}")
        Button({ context.openUrl(route.sourceUrl) }, content = ButtonContents.openSourceLambda)
        Button({
            // For route "seeker-source-scan" this gives "seeker-source-scan saved " followed by
            // the current instant in ISO-8601.
            receipt = "${route.id} saved ${Instant.now()}"
            prefs.edit().putString(KEY_RECEIPT, receipt).apply()
        }, content = ButtonContents.saveLocalReceiptLambda)
    }
    // Outside the route check, so the last receipt shows even before a route is picked.
    receipt?.let { Text("Local receipt: $it") }
}

@Composable
private fun WalletTab(wallet: WalletState, onWallet: (WalletState) -> Unit, walletController: WalletController, scope: CoroutineScope) {
    // Held in WalletTab, so a prepared message is gone once the user leaves the Wallet tab.
    val message = remember { mutableStateOf("") }
    Text(if (wallet.connected) wallet.publicKey else "No wallet connected")
    wallet.accountLabel?.let { Text(it) }
    wallet.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    Button({
        // Marking connecting and clearing the old error first disables this button until
        // connectWallet replaces the state.
        onWallet(wallet.copy(connecting = true, error = null))
        scope.launch { connectWallet(onWallet, walletController) }
    }, enabled = !wallet.connecting) {
        Text(if (wallet.connecting) "Connecting…" else "Connect Wallet")
    }
    Button(
        { scope.launch { prepareReviewMessage(wallet, message) } },
        content = ButtonContents.prepareReviewMessageLambda
    )
    if (message.value.isNotEmpty()) Text(message.value)
}

private fun Context.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

private const val KEY_RECEIPT = "localReceipt"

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

/**
 * `out T` lets Loading and Error, typed with Nothing, be used as a LoadState of any T.
 */
private sealed class LoadState<out T> {
    data object Loading : LoadState<Nothing>()
    data class Error(val message: String) : LoadState<Nothing>()
    data class Ready<T>(val value: T) : LoadState<T>()
}

private suspend fun connectWallet(
    onWallet: (WalletState) -> Unit,
    walletController: WalletController
) {
    // Failures are passed to onWallet instead of thrown. The error message may be null.
    val result = runCatching { walletController.connect() }
    // On failure a new WalletState is built from the error rather than copied, so nothing from the
    // previous state carries over.
    onWallet(result.getOrElse { WalletState(error = it.message) })
}

/**
 * Always asks about route "seeker-source-scan" with a checklist count of 2; the wallet address is
 * sent only when connected, otherwise null.
 */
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
