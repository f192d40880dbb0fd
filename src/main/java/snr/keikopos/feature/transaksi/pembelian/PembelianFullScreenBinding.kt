/*
 * Wraps PembelianScreen as a Voyager Screen, laid out in ResponsiveScaleBox and
 * CommonGradientBackground.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PembelianFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws unless a Voyager Navigator provides this screen.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Closing pops this screen, returning to the previous one.
                PembelianScreen(onClose = { navigator.pop() })
            }
        }
    }
}
