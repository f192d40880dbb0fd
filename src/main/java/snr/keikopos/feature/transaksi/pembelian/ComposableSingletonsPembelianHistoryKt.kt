package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared search icon lambdas used by the purchase history screen.
internal object ComposableSingletonsPembelianHistoryKt {
  /**
   * Null content description marks the icon decorative, so accessibility services skip it.
   */
  val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
  }

  /**
   * Created once in this object, so every use shares one lambda instance.
   */
  val secondSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
  }
}
