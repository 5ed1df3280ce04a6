/*
 * Runs ApiClient under Robolectric against one StubBackend started for the class, checking Today's
 * order and focus filter and how a rejected review request fails.
 */
package app.aldavex.mobile

import app.aldavex.mobile.stub.StubBackend
import app.aldavex.mobile.stub.apiUrl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Each test instance sets api.url to that server before its test runs.
     */
    init {
        System.setProperty("api.url", server.apiUrl)
    }

    companion object {
        private val server = StubBackend.start()
    }

    @Test
    fun todayKeepsTheFocusedCategoryInPriorityOrder() = runBlocking {
        // Expected order is by descending priority.
        assertEquals(listOf("seeker-source-scan", "app-listing", "wallet-identity"), ApiClient.today("all").items.map { it.id })
        val wallet = ApiClient.today("wallet")
        assertEquals(listOf("wallet-identity"), wallet.items.map { it.id })
        assertEquals(NetworkFacts("stub ok", 301234567, 697, null), wallet.network)
    }

    @Test
    fun reviewMessageForAnUnknownRouteThrowsWithTheCodeAndServerText() {
        val error = assertThrows(IllegalStateException::class.java) {
            runBlocking { ApiClient.reviewMessage("no-such-route", null, 0) }
        }
        // The exception message starts with the status code and includes the server's error text.
        assertTrue(error.message!!.startsWith("HTTP 400: "))
        assertTrue("Unknown route: no-such-route" in error.message!!)
    }
}
