/*
 * Builds the tools menu as a grid of tiles, keeping only the tiles that the current user's access
 * rights allow. Each tile either pushes a full screen onto the navigator or switches this section
 * to an embedded tool screen, chosen by a saveable string key. The background sync flag drives the
 * loading state of the sync tiles and also a snackbar that appears once each time a sync finishes.
 * The Back key and each embedded tool's close callback set the key back to null, which returns to
 * the grid with the slide reversed. ToolsMenuItem holds each tile's data and KeikoActionTile draws
 * it.
 */
package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FactCheck
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.LoginScreen
import snr.keikopos.feature.akuntansi.CrossCheckScreen
import snr.keikopos.feature.help.HelpScreen
import snr.keikopos.feature.tools.CekJurnalScreen
import snr.keikopos.feature.tools.ExportImportScreen
import snr.keikopos.feature.tools.ForceSyncChoicesScreen
import snr.keikopos.feature.tools.JurnalPenutupScreen
import snr.keikopos.feature.tools.KelolaDatabaseScreen
import snr.keikopos.feature.tools.PrinterTestScreen
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.feature.tools.TutupBukuScreen
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.NeonAqua
import snr.keikopos.theme.OrangeMaterial
import snr.keikopos.theme.OrangeSoft
import snr.keikopos.theme.Primary
import snr.keikopos.theme.SuccessSoft
import snr.keikopos.util.BackHandler

/**
 * isWideScreen only changes the snackbar's side padding, while the tile actions check
 * CommonUiDimens.isWideScreen() instead. onOpenSetting is used only by the Settings tile, and only
 * on wide screens.
 */
@Composable
fun ToolsSection(
    sessionManager: SessionManager,
    isWideScreen: Boolean = false,
    onOpenSetting: (() -> Unit)? = null
) {
    // hak may be null, and every permission check compares the result with true, so a null hak
    // fails them all and only the tiles with access set to true remain.
    val hak = sessionManager.getCurrentHakAkses()
    val navigator = LocalNavigator.currentOrThrow
    
    // Collected from BackgroundSyncManager's flow, so each change recomposes this section and
    // rebuilds the tile list.
    val isSyncing by BackgroundSyncManager.isSyncing.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Records that a sync was seen running, so the snackbar appears only on a change from true to
    // false, not on first composition when isSyncing already starts out false.
    var wasSyncing by remember { mutableStateOf(false) }
    // Kept in state because the snackbar lambda reads the level when it draws, after this effect
    // has finished.
    var lastSnackbarLevel by remember { mutableStateOf(ToastLevel.Info) }

    // Restarts on each change of isSyncing. For example, false then true sets wasSyncing, and true
    // then false reads the last notification type and shows one snackbar.
    LaunchedEffect(isSyncing) {
        if (isSyncing) {
            wasSyncing = true
        } else if (wasSyncing) {
            wasSyncing = false
            // Any type not listed below, including null, falls back to the same message as "DONE".
            val type = BackgroundSyncManager.getLastNotificationType()
            val message = when (type) {
                "UP_TODATE" -> "Data sudah diupdate"
                "DONE" -> "Sinkron data selesai"
                "ALREADY_SYNCED" -> "Sebelumnya sudah disinkron"
                "ERROR" -> "Gagal sinkron data"
                else -> "Sinkron data selesai"
            }
            // Only "ERROR" gives the danger level, and every other type shows as info.
            lastSnackbarLevel = when (type) {
                "ERROR" -> ToastLevel.Danger
                else -> ToastLevel.Info
            }
            // Launched in the remembered scope rather than inside the effect, because showSnackbar
            // suspends until dismissal and the effect's coroutine is cancelled as soon as
            // isSyncing changes again.
            scope.launch {
                snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
            }
        }
    }

    // Read here because MaterialTheme can only be read during composition, and the remember block
    // below is not a composable context.
    val onSurface = MaterialTheme.colorScheme.onSurface

    // Name of the tool shown inside this section, or null for the menu grid
    var activeToolScreen by rememberSaveable { mutableStateOf<String?>(null) }
    
    // Keyed on hak and isSyncing, so the Sync tile's subtitle, color and loading state, and the
    // Tarik Data Master tile's loading state, follow the sync flag. The filter at the end drops
    // tiles without access, so every tile shown has hasAccess set to true.
    val toolsList = remember(hak, isSyncing) {
        listOf(
            ToolsMenuItem("Settings", "Pengaturan aplikasi dan toko.", Icons.Default.Settings, listOf("Cfg"), onSurface, hak?.hasPermission("Setting") == true) {
                // On narrow screens this pushes a full SettingScreen. On wide screens it uses the
                // host's callback when given, and otherwise embeds Settings in this section.
                if (!CommonUiDimens.isWideScreen()) navigator.push(SettingScreen()) else if (onOpenSetting != null) onOpenSetting() else activeToolScreen = "Settings"
            },
            ToolsMenuItem("Kelola Database", "Backup, restore, dan kelola database lokal.", Icons.Default.Storage, listOf("DB"), NeonAqua, hak?.hasPermission("KelolaDB") == true) {
                // Only sets the key, and the AnimatedContent below maps the key to its embedded
                // screen.
                activeToolScreen = "KelolaDB"
            },
            ToolsMenuItem("Export / Import", "Ekspor data ke Excel/CSV atau impor dari file.", Icons.Default.FileDownload, listOf("Data"), SuccessSoft, hak?.hasPermission("ExportImport") == true) {
                activeToolScreen = "ExportImport"
            },
            ToolsMenuItem(
                title = "Sync Data", 
                subtitle = if (isSyncing) "Sedang menyelaraskan data..." else "Sinkronisasi transaksi & master data.", 
                icon = Icons.Default.Sync, 
                tags = listOf("Cloud"), 
                color = if (isSyncing) NeonAqua else Primary, 
                hasAccess = hak?.hasPermission("SyncData") == true, 
                isLoading = isSyncing,
                onClick = {
                    if (!isSyncing) BackgroundSyncManager.triggerImmediateSync()
                }
            ),
            ToolsMenuItem("Tarik Data Master", "Unduh ulang semua data master atau sinkron transaksi (pull/push).", Icons.Default.CloudDownload, listOf("Force"), SuccessSoft, hak?.hasPermission("SyncData") == true, isSyncing) {
                // Blocks opening while a sync runs, in addition to the tile being disabled through
                // isLoading.
                if (!isSyncing) activeToolScreen = "ForceSyncChoices"
            },
            ToolsMenuItem("Test Printer", "Uji koneksi dan cetak struk.", Icons.Default.Print, listOf("Print"), SuccessSoft, hak?.hasPermission("PrinterTest") == true) {
                // Uses the same narrow or wide split as Settings, but with no host callback.
                if (!CommonUiDimens.isWideScreen()) navigator.push(PrinterTestScreen()) else activeToolScreen = "PrinterTest"
            },
            ToolsMenuItem("Tutup Buku", "Tutup periode akuntansi dan kunci transaksi.", Icons.Default.Lock, listOf("Akunting"), OrangeSoft, true) {
                activeToolScreen = "TutupBuku"
            },
            ToolsMenuItem("Jurnal Penutup", "Buat jurnal penutup akhir tahun.", Icons.Default.AccountBalance, listOf("Tahunan"), OrangeMaterial.copy(alpha = 0.8f), true) {
                activeToolScreen = "JurnalPenutup"
            },
            ToolsMenuItem("Cek Jurnal", "Diagnosa jurnal tidak balance & akun invalid.", Icons.Default.Search, listOf("Audit"), OrangeSoft.copy(alpha = 0.8f), true) {
                activeToolScreen = "CekJurnal"
            },
            ToolsMenuItem("Cross-Check", "Cek kesesuaian laporan keuangan dengan data system.", Icons.AutoMirrored.Filled.FactCheck, listOf("Audit"), OrangeMaterial, true) {
                activeToolScreen = "CrossCheck"
            },
            ToolsMenuItem("Logout", "Keluar dari sesi aplikasi.", Icons.AutoMirrored.Filled.Logout, listOf("Exit"), ErrorSoft, true) {
                // Clears the user id, name, level, token and the remembered login, so none of
                // these carry over into the next session.
                sessionManager.apply {
                    setUserId(null); setUserName(null); setLevel(null); setKeikoToken(null)
                    setRememberedUserName(null); setRememberedPassword(null); setRememberMeUser(false)
                }
                // replaceAll empties the back stack so Back cannot return here, and a null id is
                // passed on as an empty string.
                navigator.replaceAll(LoginScreen(sessionManager.getId() ?: ""))
            }
        ).filter { it.hasAccess }
    }

    // System Back interceptor - active only when an internal tool is shown
    BackHandler(enabled = activeToolScreen != null) {
        // Setting the key to null shows the grid again. The handler is disabled while the grid is
        // shown, so Back then reaches outer handlers.
        activeToolScreen = null
    }

    // Animation Host
    AnimatedContent(
        targetState = activeToolScreen,
        transitionSpec = {
            if (targetState != null)
                slideInVertically { height -> height } + fadeIn() togetherWith
                        slideOutVertically { height -> -height } + fadeOut()
            else
                slideInVertically { height -> -height } + fadeIn() togetherWith
                        slideOutVertically { height -> height } + fadeOut()
        },
        label = "ToolsSectionNav"
    ) { targetScreenName ->
        if (targetScreenName != null) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Each embedded screen gets a close lambda that sets the key to null. A key
                // without a branch leaves the Box empty.
                when (targetScreenName) {
                    "Settings" -> SettingScreen().ContentWithBack { activeToolScreen = null }
                    "CekJurnal" -> CekJurnalScreen { activeToolScreen = null }
                    "CrossCheck" -> CrossCheckScreen { activeToolScreen = null }
                    "TutupBuku" -> TutupBukuScreen { activeToolScreen = null }
                    "JurnalPenutup" -> JurnalPenutupScreen { activeToolScreen = null }
                    "KelolaDB" -> KelolaDatabaseScreen { activeToolScreen = null }
                    "PrinterTest" -> PrinterTestScreen().ContentBody { activeToolScreen = null }
                    "ExportImport" -> ExportImportScreen { activeToolScreen = null }
                    "ForceSyncChoices" -> ForceSyncChoicesScreen { activeToolScreen = null }
                    "Help" -> HelpScreen({ activeToolScreen = null })
                }
            }
        } else {
            // Main Grid View
            Box(Modifier.fillMaxSize()) {
                // Adaptive columns share the width between as many cells as fit the minimum size.
                // For example, at the 160dp minimum a 480dp-wide grid holds at most 3 columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(if (CommonUiDimens.isWideScreen()) 240.dp else 160.dp),
                    contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
                ) {
                    // The filter above means hasAccess is always true at this point, so in
                    // practice only isLoading disables a tile, which happens for the sync tiles
                    // during a sync.
                    items(toolsList) { item ->
                        KeikoActionTile(
                            title = item.title,
                            icon = item.icon,
                            onClick = item.onClick,
                            color = item.color,
                            isLoading = item.isLoading,
                            enabled = !item.isLoading && item.hasAccess
                        )
                    }
                }

                // Snackbar for Sync Data
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(
                            start = if (isWideScreen) 24.dp else 0.dp, 
                            top = 0.dp, 
                            end = if (isWideScreen) 24.dp else 0.dp, 
                            bottom = 24.dp
                        ),
                    snackbar = { data ->
                        CustomToastSnackbar(snackbarData = data, level = lastSnackbarLevel)
                    }
                )
            }
        }
    }
}

/**
 * Holds a tile's data. hasAccess decides whether the tile survives the filter, and isLoading makes
 * the tile show a spinner and ignore clicks.
 */
class ToolsMenuItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val tags: List<String>,
    val color: Color,
    val hasAccess: Boolean,
    val isLoading: Boolean = false,
    val onClick: () -> Unit
)

/**
 * The whole card is the click target, and while enabled is false the card ignores clicks.
 */
@Composable
fun KeikoActionTile(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit,
    color: Color,
    isLoading: Boolean = false,
    enabled: Boolean = true
) = Card(Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick)) {
    Column(
        Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    ) {
        // The spinner takes the icon's place at the same 32dp size, so the tile keeps its height
        // while it loads.
        if (isLoading) CircularProgressIndicator(Modifier.size(32.dp), color = color)
        else Icon(icon, null, Modifier.size(32.dp), tint = color)
        Text(title, color = color)
    }
}
