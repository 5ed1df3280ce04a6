/*
 * Starts a StubBackend when the class loads and sets api.url to it before the rule launches
 * MainActivity. The test waits for Today's data, prints the text of every node, then draws the
 * window into a bitmap and writes it out as PNG.
 */
package app.aldavex.mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import app.aldavex.mobile.stub.StubBackend
import app.aldavex.mobile.stub.apiUrl
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's start command: MainActivity against the stub backend; prints its first screen, saves a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    companion object {
        private val url = StubBackend.start().apiUrl.also { System.setProperty("api.url", it) }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        // "Updated:" also appears when Today falls back to offline data, so this waits up to 10
        // seconds for either outcome.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Updated:", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Uses the unmerged tree so text inside cards and buttons is listed node by node; a node
        // may carry several strings.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(Text), true).fetchSemanticsNodes().flatMap { it.config[Text] }
        println("MainActivity against $url:\n" + texts.joinToString("\n"))
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/main-activity.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
