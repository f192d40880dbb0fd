package snr.keikopos.feature.transaksi.resto

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/*
KEGUNAAN: Menyediakan singleton composable untuk ikon Search dalam RestoOrderScreen
*/

object `ComposableSingletons$RestoOrderScreenKt` {
  /**
   * Held in object vals so every use shares one lambda instance instead of creating a new one.
   */
  internal val `lambda$1170798549`: @Composable () -> Unit = { firstSearchIcon() }

  internal val `lambda$1916394617`: @Composable () -> Unit = { secondSearchIcon() }

  @Composable
  private fun firstSearchIcon(): Unit {
    // A null contentDescription marks the icon as decorative, so accessibility services skip it.
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
  }

  @Composable
  private fun secondSearchIcon(): Unit {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
  }
}
