/*
 * Holds one shared composable lambda that draws the login screen's PIN lock icon. Because it is a
 * val on an object, every caller reuses the same lambda instance. The null content description
 * marks the icon as decorative for accessibility.
 */
package com.example.ui.screens.login

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsLoginScreenKt {
    // 20dp lock icon tinted with the theme's primary colour
    internal val pinLockIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(size = 20.dp), tint = MaterialTheme.colorScheme.primary)
    }
}
