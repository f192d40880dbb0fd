/*
 * Shows BarangScreen as a Voyager screen, wrapped in ResponsiveScaleBox and
 * CommonGradientBackground, and gives it a back callback that pops this screen off the navigator
 * stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BarangFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val nav = LocalNavigator.currentOrThrow
        // Keying remember on nav keeps one callback instance across recompositions, replaced only
        // when the navigator changes.
        val onBack: () -> Unit = remember(nav) { { nav.pop() } }
        ResponsiveScaleBox {
            CommonGradientBackground(content = {
                BarangScreen(onBack = onBack)
            })

        }
    }
}
