/*
 * Shows CustomerScreen as a Voyager screen, wrapped in ResponsiveScaleBox and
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

class CustomerFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager Navigator is provided above this screen, so it must
        // be pushed through a Navigator.
        val nav = LocalNavigator.currentOrThrow
        val onBack: () -> Unit = remember(nav) { { nav.pop() } }
        ResponsiveScaleBox {
            CommonGradientBackground(content = {
                CustomerScreen(onBack = onBack)
            })

        }
    }
}
