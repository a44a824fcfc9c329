package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ERP – Brand Colour Palette
// Two-colour system: Primary Blue + Secondary Teal
// Supporting: Tertiary Indigo + semantic status colours
// ─── Primary Blue (Brand) ─────────────────────────────────────────────────────
val MayaBluePrimary           = Color(0xFF1E40AF)   // Main brand blue
/**
 * Each literal is 0xAARRGGBB, and every colour here starts with FF, so all are fully opaque; a
 * translucent tint needs a lower alpha byte.
 */
val MayaBlueOnPrimary         = Color(0xFFFFFFFF)   // Text on blue
val MayaBluePrimaryContainer  = Color(0xFFEFF6FF)   // Light blue container
val MayaBlueOnPrimaryContainer = Color(0xFF1E3A8A)  // Dark blue on container

// ─── Teal Secondary (Brand) ──────────────────────────────────────────────────
val MayaTealSecondary            = Color(0xFF0D9488)  // Main brand teal
val MayaTealOnSecondary          = Color(0xFFFFFFFF)  // Text on teal
val MayaTealSecondaryContainer   = Color(0xFFF0FDFA)  // Light teal container
val MayaTealOnSecondaryContainer = Color(0xFF134E4A)  // Dark teal on container

// ─── Tertiary Indigo (Tertiary accent) ───────────────────────────────────────
val MayaIndigoTertiary           = Color(0xFF6366F1)  // Indigo tertiary
val MayaIndigoOnTertiary         = Color(0xFFFFFFFF)
val MayaIndigoContainer          = Color(0xFFEEF2FF)
val MayaIndigoOnContainer        = Color(0xFF312E81)

// ─── Surfaces & Backgrounds ───────────────────────────────────────────────────
val MayaSurfaceLight             = Color(0xFFFFFFFF)  // Card/sheet background
val MayaBackgroundLight          = Color(0xFFF8FAFC)  // Page background
val MayaSurfaceVariantLight      = Color(0xFFF1F5F9)  // Surface variant
val MayaOutlineLight             = Color(0xFFE2E8F0)  // Subtle border
val MayaOutlineVariantLight      = Color(0xFFCBD5E1)  // Stronger border

/**
 * Same value as MayaSurfaceDark, just as MayaTextPrimaryDark equals MayaBackgroundLight.
 */
val MayaTextPrimaryLight         = Color(0xFF0F172A)  // Primary text (dark slate)
val MayaTextSecondaryLight       = Color(0xFF64748B)  // Muted text

// ─── Dark Theme ───────────────────────────────────────────────────────────────
val MayaPrimaryDark              = Color(0xFF93C5FD)  // Light blue on dark
/**
 * The dark scheme swaps the light values: this is the same value as MayaBlueOnPrimaryContainer,
 * and the container below is MayaBluePrimary. They are separate literals, so editing one side
 * doesn't update the other.
 */
val MayaOnPrimaryDark            = Color(0xFF1E3A8A)
val MayaPrimaryContainerDark     = Color(0xFF1E40AF)
val MayaOnPrimaryContainerDark   = Color(0xFFDBEAFE)

val MayaSecondaryDark            = Color(0xFF5EEAD4)  // Light teal on dark
/**
 * Same swap for teal: equals MayaTealOnSecondaryContainer.
 */
val MayaOnSecondaryDark          = Color(0xFF134E4A)
val MayaSecondaryContainerDark   = Color(0xFF0F766E)
val MayaOnSecondaryContainerDark = Color(0xFFCCFBF1)

val MayaTertiaryDark             = Color(0xFFA5B4FC)
/**
 * Equals MayaIndigoOnContainer, following the same swap.
 */
val MayaOnTertiaryDark           = Color(0xFF312E81)

val MayaSurfaceDark              = Color(0xFF0F172A)  // Elevated surface (dark slate)
val MayaBackgroundDark           = Color(0xFF020617)  // Page background (deep dark)
val MayaSurfaceVariantDark       = Color(0xFF1E293B)  // Surface variant
val MayaOutlineDark              = Color(0xFF334155)  // Borders visible on dark
val MayaOutlineVariantDark       = Color(0xFF475569)  // Stronger border on dark

val MayaTextPrimaryDark          = Color(0xFFF8FAFC)  // Near-white text
val MayaTextSecondaryDark        = Color(0xFF94A3B8)  // Muted text

// ─── Semantic Status Colours ──────────────────────────────────────────────────
val StatusSuccess                = Color(0xFF10B981)
/**
 * The foreground status colour is shared by both themes. Only the background has a light (Bg) and
 * a dark (DarkBg) variant.
 */
val StatusSuccessBg              = Color(0xFFECFDF5)
val StatusSuccessDarkBg          = Color(0xFF064E3B)

val StatusWarning                = Color(0xFFF59E0B)
val StatusWarningBg              = Color(0xFFFFFBEB)
val StatusWarningDarkBg          = Color(0xFF78350F)

val StatusError                  = Color(0xFFEF4444)
val StatusErrorBg                = Color(0xFFFEF2F2)
val StatusErrorDarkBg            = Color(0xFF7F1D1D)

val StatusInfo                   = Color(0xFF0284C7)  // Info — lighter blue
val StatusInfoBg                 = Color(0xFFF0F9FF)
val StatusInfoDarkBg             = Color(0xFF0C4A6E)

// ─── Domain Colours ───────────────────────────────────────────────────────────
val domainSales                  = Color(0xFF059669)  // Green
val DomainSalesBg                = Color(0xFFD1FAE5)

val domainPurchases              = Color(0xFFD97706)  // Amber
val DomainPurchasesBg            = Color(0xFFFEF3C7)

val DomainInventory              = Color(0xFFEA580C)  // Orange
val DomainInventoryBg            = Color(0xFFFFEDD5)

val DomainFinance                = Color(0xFF7C3AED)  // Violet
val DomainFinanceBg              = Color(0xFFEDE9FE)

val DomainOrders                 = Color(0xFF2563EB)  // Blue
val DomainOrdersBg               = Color(0xFFDBEAFE)

val DomainMasters                = Color(0xFF4F46E5)  // Indigo
val DomainMastersBg              = Color(0xFFE0E7FF)

val DomainOperations             = Color(0xFF475569)  // Slate
/**
 * This and DomainOperations repeat the values of MayaOutlineLight and MayaOutlineVariantDark as
 * their own literals.
 */
val DomainOperationsBg           = Color(0xFFE2E8F0)

// ─── Material3 template colour names, aliased to the brand palette ────────────
val Purple80      = MayaPrimaryDark
/**
 * The 80 aliases point at the dark-scheme colours, so code that still uses template names gets
 * brand colours.
 */
val PurpleGrey80  = MayaSecondaryDark
val Pink80        = MayaTertiaryDark
/**
 * The 40 aliases point at the light-scheme brand colours.
 */
val Purple40      = MayaBluePrimary
val PurpleGrey40  = MayaTealSecondary
val Pink40        = MayaIndigoTertiary
