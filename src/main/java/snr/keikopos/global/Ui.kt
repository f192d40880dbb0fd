/*
 * Shared Compose building blocks for the app's pages: spacing values and the current window width,
 * a box that shrinks content in narrow windows, a gradient background, a top bar, styled buttons
 * and a snackbar, and two page templates. ResponsiveScaleBox writes windowWidth, which
 * isWideScreen reads. CommonToolPage gives a title bar over a scrolling column. CommonFormList
 * builds on it with a row of text fields, a save button, a status message and rows with optional
 * delete buttons.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.Primary

/**
 * Danger gives the snackbar the ErrorSoft container; Info uses the theme's inverseSurface.
 */
enum class ToastLevel { Info, Danger }

object CommonUiDimens {
    val spacingXXs = 4.dp
    val spacingSm = 8.dp
    val spacingMd = 16.dp
    // Window width, kept by ResponsiveScaleBox
    var windowWidth by mutableStateOf(1280.dp)

    /**
     * Reads Compose state, so composables that call it recompose when the width crosses 840 dp.
     */
    fun isWideScreen(): Boolean = windowWidth >= 840.dp
}

// Scales content down (never up) below the design width
@Composable
fun ResponsiveScaleBox(content: @Composable () -> Unit) = BoxWithConstraints(Modifier.fillMaxSize()) {
    val width = maxWidth
    // SideEffect stores the width after each successful composition instead of writing state
    // during composition.
    SideEffect { CommonUiDimens.windowWidth = width }
    val density = LocalDensity.current
    // The design width is 720 dp: a 540 dp window gives scale 0.75, while windows of 720 dp or
    // more keep scale 1.
    val scale = (width / 720.dp).coerceAtMost(1f)
    // A scaled Density makes every dp and sp inside the content draw smaller without changing any
    // layout code.
    CompositionLocalProvider(LocalDensity provides Density(density.density * scale, density.fontScale), content = content)
}

@Composable
fun CommonGradientBackground(content: @Composable BoxScope.() -> Unit) = Box(
    Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0F2027), Color(0xFF203A43))))
, content = content)

@Composable
fun CommonSurfaceCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    Card(modifier) { content() }

/**
 * The back arrow appears only when onBack is given, and the title column takes the remaining width
 * so actions stay at the end.
 */
@Composable
fun CommonTopAppBar(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) = Row(
    Modifier.fillMaxWidth().padding(CommonUiDimens.spacingSm),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
) {
    if (onBack != null) IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
    icon?.invoke()
    Column(Modifier.weight(1f)) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall)
    }
    actions()
}

/**
 * contentDescription, when given, is set as button semantics for accessibility; the label is drawn
 * in black on the given color.
 */
@Composable
fun CustomButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    color: Color = Primary,
    contentDescription: String? = null
) = Button(
    onClick = onClick,
    modifier = if (contentDescription == null) modifier else modifier.semantics { this.contentDescription = contentDescription },
    colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.Black)
) {
    // The icon has no description, since the text beside it labels the button.
    if (icon != null) Icon(icon, null, Modifier.padding(end = CommonUiDimens.spacingSm))
    Text(text)
}

/**
 * TooltipBox needs the experimental Material 3 opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomIconButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    contentDescription: String?,
    tint: Color = LocalContentColor.current,
    size: Dp = 40.dp,
    tooltip: String? = null
) = TooltipBox(
    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
    tooltip = { if (tooltip != null) PlainTooltip { Text(tooltip) } },
    state = rememberTooltipState()
) {
    // With tooltip null the tooltip content is empty, so nothing visible appears on hover.
    IconButton(onClick = onClick, modifier = Modifier.size(size)) { Icon(imageVector, contentDescription, tint = tint) }
}

/**
 * level only chooses the container color; text and actions come from snackbarData.
 */
@Composable
fun CustomToastSnackbar(snackbarData: SnackbarData, level: ToastLevel) =
    Snackbar(snackbarData, containerColor = if (level == ToastLevel.Danger) ErrorSoft else MaterialTheme.colorScheme.inverseSurface)

@Composable
fun CommonToolPage(
    title: String,
    onBack: () -> Unit,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) = Column(Modifier.fillMaxSize()) {
    // The top bar gets no icon, so only the back arrow, titles and actions show.
    CommonTopAppBar(title, subtitle, onBack, actions = actions)
    // All children sit in one scrolling column and are composed at once.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        content = content
    )
}

// Form, message and records; onSave returns the error, or null when saved
@Composable
fun CommonFormList(
    title: String,
    onBack: () -> Unit,
    labels: List<String>,
    rows: List<String>,
    onSave: (List<String>) -> String?,
    initial: List<String> = labels.map { "" },
    onDelete: ((Int) -> Unit)? = null,
    saveText: String = "Simpan"
) = CommonToolPage(title, onBack) {
    // remember(initial) resets the fields when initial arrives with different content; e.g.
    // PerusahaanScreen passes the stored profile, so a changed profile refills the form.
    var values by remember(initial) { mutableStateOf(initial) }
    var message by remember { mutableStateOf("") }
    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        // values must hold at least one entry per label, or values[i] fails.
        labels.forEachIndexed { i, label ->
            OutlinedTextField(values[i], { v -> values = values.toMutableList().also { it[i] = v } }, Modifier.weight(1f), label = { Text(label) }, singleLine = true)
        }
        CustomButton(saveText, {
            // Values are trimmed before onSave, and callers destructure them by position in label
            // order.
            val error = onSave(values.map { it.trim() })
            message = error ?: "Tersimpan"
            // On success the fields go back to initial; on error they keep what was typed.
            if (error == null) values = initial
        }, Modifier.align(Alignment.CenterVertically))
    }
    Text(message)
    // The row index is passed to onDelete, so rows must be in the same order as the list the
    // callback deletes from.
    rows.forEachIndexed { i, row ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(row, Modifier.weight(1f))
            // The delete icon's description includes the row index, so each one reads differently.
            if (onDelete != null) IconButton({ onDelete(i) }) { Icon(Icons.Default.Delete, "Hapus $i") }
        }
    }
}
