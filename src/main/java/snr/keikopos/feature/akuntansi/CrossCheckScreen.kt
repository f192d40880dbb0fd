package snr.keikopos.feature.akuntansi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import snr.keikopos.feature.help.HelpButton

// Aksi top app bar: tombol bantuan untuk layar Cross-Check.
val crossCheckHelpButton: @Composable RowScope.() -> Unit = {
    HelpButton(title = "Cross-Check")
}
