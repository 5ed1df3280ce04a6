/*
 * Supplies fixed button and icon content as composable lambdas. Each one except the back arrow is
 * a RowScope extension, so it fits a row-based button content slot. The back arrow is a plain
 * composable for an icon slot. As vals of an object, each lambda is built once and reused at every
 * call site.
 */
package app.aldavex.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ButtonContents {
    val prepareReviewMessageLambda: @Composable RowScope.() -> Unit =
        /**
         * Composes the button label used to prepare a review message.
         */
        @Composable
        {
        Text("Prepare Review Message")
    }

    /**
     * Composes the button label used to save the local receipt.
     */
    val saveLocalReceiptLambda: @Composable RowScope.() -> Unit =
        @Composable
        {
        Text("Save Local Receipt")
    }

    internal val openSourceTextButtonLambda: @Composable RowScope.() -> Unit =
        @Composable
        {
            // The icon's description is null because the "Open Source" text beside it already
            // labels the button for screen readers.
            Icon(Icons.AutoMirrored.Filled.OpenInNew, null)
            // An 8 dp gap keeps the icon from touching the text.
            Spacer(Modifier.width(8.dp))
            Text("Open Source")
        }
    val openSourceLambda: @Composable RowScope.() -> Unit =
        @Composable
        {
            Icon(Icons.AutoMirrored.Filled.OpenInNew, null)
            Spacer(Modifier.width(8.dp))
            Text("Open Source")
        }

    /**
     * Composes the back arrow icon.
     */
    val backLambda: @Composable () -> Unit =
        @Composable {
            // With no text beside this icon, the "Back" description is its only label for
            // accessibility.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
    val retryLambda: @Composable RowScope.() -> Unit =
        @Composable
        {
            // The icon's description is null since "Retry" labels it, and no spacer separates the
            // two.
            Icon(Icons.Default.Refresh, contentDescription = null)
            Text("Retry")
        }
}
