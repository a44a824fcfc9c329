package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColors = lightColorScheme(
    primary = MayaBluePrimary,
    onPrimary = MayaBlueOnPrimary,
    primaryContainer = MayaBluePrimaryContainer,
    onPrimaryContainer = MayaBlueOnPrimaryContainer,
    secondary = MayaTealSecondary,
    onSecondary = MayaTealOnSecondary,
    secondaryContainer = MayaTealSecondaryContainer,
    onSecondaryContainer = MayaTealOnSecondaryContainer,
    tertiary = MayaIndigoTertiary,
    onTertiary = MayaIndigoOnTertiary,
    tertiaryContainer = MayaIndigoContainer,
    onTertiaryContainer = MayaIndigoOnContainer,
    background = MayaBackgroundLight,
    onBackground = MayaTextPrimaryLight,
    surface = MayaSurfaceLight,
    onSurface = MayaTextPrimaryLight,
    surfaceVariant = MayaSurfaceVariantLight,
    onSurfaceVariant = MayaTextSecondaryLight,
    outline = MayaOutlineVariantLight,
    outlineVariant = MayaOutlineLight,
    error = StatusError
)

private val DarkColors = darkColorScheme(
    primary = MayaPrimaryDark,
    onPrimary = MayaOnPrimaryDark,
    primaryContainer = MayaPrimaryContainerDark,
    onPrimaryContainer = MayaOnPrimaryContainerDark,
    secondary = MayaSecondaryDark,
    onSecondary = MayaOnSecondaryDark,
    secondaryContainer = MayaSecondaryContainerDark,
    onSecondaryContainer = MayaOnSecondaryContainerDark,
    tertiary = MayaTertiaryDark,
    onTertiary = MayaOnTertiaryDark,
    background = MayaBackgroundDark,
    onBackground = MayaTextPrimaryDark,
    surface = MayaSurfaceDark,
    onSurface = MayaTextPrimaryDark,
    surfaceVariant = MayaSurfaceVariantDark,
    onSurfaceVariant = MayaTextSecondaryDark,
    outline = MayaOutlineVariantDark,
    outlineVariant = MayaOutlineDark,
    error = StatusError
)

@Composable
fun MayaRetailTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
