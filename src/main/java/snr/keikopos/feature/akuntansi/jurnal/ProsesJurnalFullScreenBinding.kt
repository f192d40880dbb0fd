package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/**
 * `Screen` pembungkus [ProsesJurnalScreen] dengan skala responsif dan latar gradien;
 * tombol kembali menutup layar ini dari navigator.
 */
class ProsesJurnalFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws when no Voyager navigator is in the composition; read here so onBack pops this
        // screen from the navigator that hosts it.
        val nav = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                ProsesJurnalScreen(
                    onBack = { nav.pop() }
                )
            }
        }
    }
}
