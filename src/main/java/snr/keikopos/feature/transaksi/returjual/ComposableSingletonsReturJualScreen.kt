/*
 * Shared composable lambdas for the item-button tooltips; each tooltip lambda wraps its matching
 * text lambda in a PlainTooltip, an experimental Material3 API, hence the opt-in.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable

/** Lambda composable statis untuk tooltip tombol item retur jual. */
@OptIn(ExperimentalMaterial3Api::class)
object ComposableSingletonsReturJualScreen {
    internal val deleteItemTooltipText: @Composable () -> Unit = {
        Text("Hapus item (Del)")
    }

    /**
     * The TooltipScope receiver lets this be passed directly as a tooltip slot.
     */
    internal val deleteItemTooltip: @Composable TooltipScope.() -> Unit = {
        PlainTooltip(content = deleteItemTooltipText)
    }

    internal val batchTooltipText: @Composable () -> Unit = {
        Text("Atur batch (Ctrl+B)")
    }

    internal val batchTooltip: @Composable TooltipScope.() -> Unit = {
        PlainTooltip(content = batchTooltipText)
    }
}
