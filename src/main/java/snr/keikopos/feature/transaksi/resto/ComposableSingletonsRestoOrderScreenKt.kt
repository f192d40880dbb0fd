/*
 * Holds two stored composable lambdas, each drawing the Material default Search icon; callers must
 * use these fields because the drawing functions are private.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/*
KEGUNAAN: Menyediakan singleton composable untuk ikon Search dalam RestoOrderScreen
*/

object ComposableSingletonsRestoOrderScreenKt {
  internal val searchIcon: @Composable () -> Unit = { FirstSearchIcon() }

  internal val secondSearchIcon: @Composable () -> Unit = { SecondSearchIcon() }

  @Composable
  private fun FirstSearchIcon() {
    // A null content description marks the icon as decorative, so accessibility services do not
    // announce it.
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
  }

  @Composable
  private fun SecondSearchIcon() {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
  }
}
