/*
 * Starts the desktop app with one 1280 by 800 dp window in a dark Material theme, whose root
 * navigator opens the login screen. The store id saved in the session file prefills that screen,
 * or an empty string when none is saved. Key events are looked at here before any child sees them.
 */
package snr.keikopos

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.LoginScreen
import snr.keikopos.theme.Primary
import snr.keikopos.util.dispatchBack

fun main() = application {
    // The key handler is true, and so consumes the event, only when the key is Escape, the event
    // is a key-up and dispatchBack returns true. The && chain short-circuits, so dispatchBack is
    // never called for other keys, and those events pass on unchanged.
    Window(
        onCloseRequest = ::exitApplication,
        title = "KeikoPOS",
        state = rememberWindowState(width = 1280.dp, height = 800.dp),
        // Esc is the system Back
        onPreviewKeyEvent = { it.key == Key.Escape && it.type == KeyEventType.KeyUp && dispatchBack() }
    ) {
        MaterialTheme(colorScheme = darkColorScheme(primary = Primary)) {
            Surface {
                Navigator(LoginScreen(SessionManager().getId() ?: ""))
            }
        }
    }
}
