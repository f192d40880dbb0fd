/*
 * Icon button, drawn in the secondary color, that hands its row index to the caller's onBatch
 * callback on click.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomIconButton

@Composable
private fun ReturBeliBatchButton(onBatch: (Int) -> Unit, idx: Int) {
    CustomIconButton(
        imageVector        = Icons.Default.Inventory,
        onClick            = remember(onBatch, idx) { { onBatch(idx) } },
        contentDescription = "Batch",
        tint               = MaterialTheme.colorScheme.secondary,
        size               = 38.dp,
        tooltip            = "Atur batch (Ctrl+B)",
    )
}
