/*
 * Keeps search-icon composable lambdas as object properties, so callers share one instance each
 * rather than building a fresh lambda.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Lambda composable statis (ikon cari) untuk modal retur jual. */
object ComposableSingletonsReturJualModals {
    internal val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }

    /**
     * Same icon as searchIcon, and the null content description marks it as decorative for
     * accessibility.
     */
    internal val secondSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }
}
