/*
 * Named colour constants for the app theme, each given as a 32-bit ARGB value.
 */
package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

val Primary = Color(0xFF4FC3F7)
val NeonAqua = Color(0xFF00E5FF)
val SuccessSoft = Color(0xFF81C784)
val OrangeSoft = Color(0xFFFFB74D)
val OrangeMaterial = Color(0xFFFF9800)
val ErrorSoft = Color(0xFFE57373)
