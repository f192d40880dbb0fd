/*
 * Provides three search-icon lambdas for report filter fields. Each one draws the same Search icon
 * with a null content description, so accessibility services treat it as decorative.
 */
package snr.keikopos.feature.laporan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Ikon pencarian untuk kolom-kolom filter pada dialog laporan.
val searchIcon1: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }
val searchIcon2: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }
val searchIcon3: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }
