/*
 * Shows four forced sync actions, two for transactions and two for master data. Each action starts
 * a BackgroundSyncManager job and then leaves the screen through onBack. The screen observes the
 * manager's shared isSyncing flag and uses it only as a gate: while a sync runs, a tap does
 * nothing and the screen stays open. Every handler keeps the same order: the sync call first,
 * navigation second, and neither runs if a sync is already in progress.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.theme.NeonAqua
import snr.keikopos.theme.Primary
import snr.keikopos.theme.SuccessSoft

/**
 * The single callback does two jobs: it is the top bar's back action and also the exit after any
 * accepted sync action.
 */
@Composable
fun ForceSyncChoicesScreen(
    onBack: () -> Unit
) {
    // collectAsState with no initial value reads a StateFlow, so the flag always has a current
    // value. Because the click lambdas read it through this delegate, each tap checks the value at
    // the moment of the tap, not a copy taken at composition. Changes to the flag recompose the
    // screen, but the buttons are never disabled; their taps are only ignored.
    val isSyncing by BackgroundSyncManager.isSyncing.collectAsState()

    Column(modifier = Modifier.fillMaxSize()) {
        // The top bar icon is decorative, so it has no content description; the title and subtitle
        // carry the meaning.
        CommonTopAppBar(
            title = "Tarik Data Master",
            subtitle = "Sinkronisasi paksa (push/pull)",
            onBack = onBack,
            icon = { Icon(Icons.Default.Sync, contentDescription = null) }
        )

        // This padded column stacks the two section cards with equal spacing and fills the height
        // left below the top bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
        ) {
            // Transaksi Section
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier.padding(CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                ) {
                    Text(
                        text = "Transaksi",
                        style = MaterialTheme.typography.titleMedium,
                        color = Primary,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Sinkronkan data transaksi (jual, beli, kas, dll)",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Both buttons get weight 1f, so they split the row width evenly.
                    // Alignment.Top keeps them lined up at the top if one label wraps and makes
                    // its button taller.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                        verticalAlignment = Alignment.Top
                    ) {
                        // When isSyncing is true, neither the push nor onBack runs, so the user
                        // stays here with no message. When it is false, the push starts and the
                        // screen closes.
                        CustomButton(
                            text = "Force Push",
                            icon = Icons.Default.Sync,
                            color = Primary,
                            contentDescription = "Upload paksa semua transaksi yang belum tersinkron",
                            onClick = {
                                if (!isSyncing) {
                                    BackgroundSyncManager.forcePushTransactions()
                                    // Navigation happens right after the sync call returns, so
                                    // this screen never shows sync progress or results.
                                    onBack()
                                }
                            },
                            modifier = Modifier.weight(1f)
                        )
                        // This is the download counterpart to the transaction push and uses the
                        // same guard and the same exit.
                        CustomButton(
                            text = "Force Pull",
                            icon = Icons.Default.CloudDownload,
                            color = SuccessSoft,
                            contentDescription = "Unduh paksa semua transaksi terbaru",
                            onClick = {
                                if (!isSyncing) {
                                    BackgroundSyncManager.forcePullTransactions()
                                    onBack()
                                }
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }

            // Master Data Section
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier.padding(CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                ) {
                    Text(
                        text = "Master Data",
                        style = MaterialTheme.typography.titleMedium,
                        color = NeonAqua,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Sinkronkan data master (barang, customer, supplier, dll)",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                        verticalAlignment = Alignment.Top
                    ) {
                        // This follows the same guard-then-exit pattern as the transaction buttons
                        // but calls the master data push.
                        CustomButton(
                            text = "Force Push",
                            icon = Icons.Default.Sync,
                            color = Primary,
                            contentDescription = "Upload paksa semua data master yang belum tersinkron",
                            onClick = {
                                if (!isSyncing) {
                                    BackgroundSyncManager.forcePushMasterData()
                                    onBack()
                                }
                            },
                            modifier = Modifier.weight(1f)
                        )
                        // The label says Force Full, not Force Pull, and the handler calls
                        // forcePullAllMasterData. Its content description describes downloading
                        // all master data from the cloud again.
                        CustomButton(
                            text = "Force Full",
                            icon = Icons.Default.CloudDownload,
                            color = NeonAqua,
                            contentDescription = "Unduh ulang semua data master dari cloud (full)",
                            onClick = {
                                if (!isSyncing) {
                                    BackgroundSyncManager.forcePullAllMasterData()
                                    // This is the last exit point. All four accepted actions end
                                    // here or at an identical onBack call.
                                    onBack()
                                }
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }
    }
}
