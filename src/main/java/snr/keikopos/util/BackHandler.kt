package snr.keikopos.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

// Enabled back handlers, innermost last
private val handlers = mutableListOf<() -> Unit>()

/** Registers onBack while enabled; the system Back (Esc) runs the innermost one. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val current by rememberUpdatedState(onBack)
    if (enabled) DisposableEffect(Unit) {
        val handler = { current() }
        handlers.add(handler)
        onDispose { handlers.remove(handler) }
    }
}

/** Runs the innermost enabled handler; false when none is registered. */
fun dispatchBack(): Boolean = handlers.lastOrNull()?.let { it(); true } ?: false
