/*
 * Icon button in the theme's error color that asks the view model to remove row idx when clicked.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomIconButton

@Composable
private fun ReturBeliDeleteButton(vm: ReturBeliViewModel, idx: Int) {
    // The click lambda is remembered per vm and idx, so recompositions reuse it until either
    // changes.
    CustomIconButton(
        imageVector        = Icons.Default.Delete,
        onClick            = remember(vm, idx) { { vm.removeItem(idx) } },
        contentDescription = "Hapus item",
        tint               = MaterialTheme.colorScheme.error,
        size               = 38.dp,
        tooltip            = "Hapus item (Del)",
    )
}
