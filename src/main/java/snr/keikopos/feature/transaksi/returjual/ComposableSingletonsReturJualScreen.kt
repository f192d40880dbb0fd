package snr.keikopos.feature.transaksi.returjual

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable

/** Lambda composable statis untuk tooltip tombol item retur jual. */
@OptIn(ExperimentalMaterial3Api::class)
object `ComposableSingletons$ReturJualScreenKt` {
    internal val `lambda$1155458945`: @Composable () -> Unit = {
        Text("Hapus item (Del)")
    }

    /**
     * The TooltipScope receiver lets this fill a tooltip slot. It reuses the shared text lambda
     * above instead of building new text.
     */
    internal val `lambda$-281647341`: @Composable TooltipScope.() -> Unit = {
        PlainTooltip(content = `lambda$1155458945`)
    }

    internal val `lambda$515807814`: @Composable () -> Unit = {
        Text("Atur batch (Ctrl+B)")
    }

    /**
     * Same wrapping for the batch hint.
     */
    internal val `lambda$1735478104`: @Composable TooltipScope.() -> Unit = {
        PlainTooltip(content = `lambda$515807814`)
    }
}
