/*
 * Drives MainActivity under Robolectric against two StubBackend servers: a live one and one
 * stopped at once, whose url refuses connections. Tests switch the process-wide api.url property
 * between them, and @After restores the live url for the next test. The wallet app is played by
 * registering a fake activity for solana-wallet: in the shadow package manager and feeding it a
 * result. Helpers wait up to 10 seconds for text, or scroll to a node before clicking it.
 */
package app.aldavex.mobile

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.aldavex.mobile.stub.StubBackend
import app.aldavex.mobile.stub.apiUrl
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        // Set before the rule launches MainActivity.
        private val stubUrl = StubBackend.start().apiUrl.also { System.setProperty("api.url", it) }
        /**
         * Started then stopped, so its url names a port with nothing listening.
         */
        private val closedUrl = StubBackend.start().run {
            stop(0)
            apiUrl
        }
        private const val ROUTE = "Stub: read the device page"
        private const val KEY = "StV1DL6CwTryKyV"
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun pointAtStub() {
        System.setProperty("api.url", stubUrl)
    }

    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun shows(text: String) = rule.onNodeWithText(text, substring = true).assertExists()

    /**
     * Scrolls first because tab content sits in a scrolling Column; the text must match exactly.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Bottom bar items need no scrolling.
     */
    private fun tab(label: String) = rule.onNodeWithText(label).performClick()

    private fun recreate() = rule.activityRule.scenario.recreate()

    /**
     * Pops the next intent the activity started and reduces it to its action and data.
     */
    private fun opened() = shadowOf(rule.activity).nextStartedActivity.run { "$action $dataString" }

    private val viewSource = "${Intent.ACTION_VIEW} https://source.example/"

    // Plays the wallet app: answers the solana-wallet: request with resultCode.
    private fun answerWallet(resultCode: Int) {
        // Until this filter exists the wallet intent resolves to no activity and the connect ends
        // as no wallet found.
        val wallet = ComponentName(rule.activity, "test.Wallet")
        shadowOf(rule.activity.packageManager).apply {
            addActivityIfNotPresent(wallet)
            addIntentFilterForActivity(
                wallet,
                IntentFilter(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_DEFAULT)
                    addDataScheme("solana-wallet")
                }
            )
        }
        click("Connect Wallet")
        shows("Connecting…")
        val request = shadowOf(rule.activity).nextStartedActivityForResult.intent
        val answer = Intent()
            .putExtra(MobileWalletAdapter.EXTRA_PUBLIC_KEY, "hello world".toByteArray())
            .putExtra(MobileWalletAdapter.EXTRA_ACCOUNT_LABEL, "Test wallet")
        shadowOf(rule.activity).receiveResult(request, resultCode, answer)
    }

    @Test
    fun startShowsTheFourTabsInOrder() {
        val lefts = listOf("Today", "Sources", "Compass", "Wallet")
            .map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.left }
        // The tabs are in order when their left edges are already sorted.
        assertEquals(lefts.sorted(), lefts)
    }

    @Test
    fun todayShowsTheStubRoutesAndAFocusNarrowsThem() {
        waitFor(ROUTE)
        // No block height is given, so the line stops at the epoch.
        shows("Network: stub ok · slot 301234567 · epoch 697")
        shows("source · priority 90 · 5 min")
        click("wallet")
        waitFor("Stub: attach a wallet")
        shows("Wallet required")
        rule.onNodeWithText(ROUTE, substring = true).assertDoesNotExist()
    }

    @Test
    fun aFailedLoadShowsTheErrorAndOfflineCacheAndRetryLoadsAgain() {
        System.setProperty("api.url", closedUrl)
        // Recreating restarts Loaded with the closed url, so Today shows the error with the
        // offline list beneath it.
        recreate()
        waitFor("Offline cache")
        shows("Connection refused")
        shows("Network: degraded")
        shows("Scan the official Seeker source")
        System.setProperty("api.url", stubUrl)
        // Retry bumps the attempt counter, so the same focus loads again, now from the live url.
        click("Retry")
        waitFor(ROUTE)
    }

    @Test
    fun sourcesListTheStubSourcesAndOpenTheirUrl() {
        tab("Sources")
        waitFor("Stub Device Source")
        shows("Routes: app-listing")
        rule.onAllNodesWithText("Open Source")[0].performScrollTo().performClick()
        assertEquals(viewSource, opened())
    }

    @Test
    fun aRouteOpensItsGuideInCompassAndBackReturnsToToday() {
        tab("Compass")
        shows("Pick a route")
        tab("Today")
        waitFor(ROUTE)
        click(ROUTE)
        shows("Ranked first by the stub.")
        shows("2. Note its owner")
        shows("• Who publishes it?")
        click("Open Source")
        assertEquals(viewSource, opened())
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor(ROUTE)
    }

    @Test
    fun theLocalReceiptOutlivesTheActivity() {
        waitFor(ROUTE)
        click(ROUTE)
        click("Save Local Receipt")
        // Only the start is matched, since the receipt ends with the save time.
        shows("Local receipt: seeker-source-scan saved")
        recreate()
        tab("Compass")
        // After recreation the receipt can only have come from SharedPreferences.
        shows("Local receipt: seeker-source-scan saved")
    }

    @Test
    fun connectShowsNoWalletOrCancelOrTheWalletsKeyWhichANewActivityKeeps() {
        tab("Wallet")
        // Nothing handles solana-wallet: yet, so this first connect shows the no-wallet message.
        click("Connect Wallet")
        waitFor("No wallet app answers solana-wallet:")
        answerWallet(Activity.RESULT_CANCELED)
        waitFor("Wallet request canceled")
        answerWallet(Activity.RESULT_OK)
        waitFor(KEY)
        shows("Test wallet")
        recreate()
        tab("Wallet")
        // The key shown after recreation comes back through WalletController.load.
        shows(KEY)
    }

    @Test
    fun reviewMessageShowsTheStubMessageForTheKeyOrTheFailure() {
        tab("Wallet")
        answerWallet(Activity.RESULT_OK)
        waitFor(KEY)
        click("Prepare Review Message")
        waitFor("Wallet: $KEY")
        shows("Local checklist items: 2")
        // With the closed url the next request fails and shows the error prefix.
        System.setProperty("api.url", closedUrl)
        click("Prepare Review Message")
        waitFor("Unable to prepare review message:")
    }
}
