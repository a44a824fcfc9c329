/*
 * Shows the logo and app name, then leaves the screen after a single check against the
 * repositories held by Graph.
 */
package com.example.ui.screens.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.di.Graph
import com.example.ui.navigation.Routes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens login once a company and its users exist, company setup otherwise.
 */
@Composable
fun SplashScreen(onNavigate: (String) -> Unit) {
    // Keyed on Unit, so the check runs once each time the splash enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Because && short-circuits, users are only queried once a company is set up.
        val ready = Graph.companyRepository.isCompanySetup() && Graph.userRepository.hasUsers()
        // Navigation must run on the main thread, whichever thread the database call resumed on.
        withContext(Dispatchers.Main) { onNavigate(if (ready) Routes.LOGIN else Routes.COMPANY_SETUP) }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logo is decorative, so it has no content description.
        Image(painterResource(R.drawable.pharma_logo), contentDescription = null, modifier = Modifier.size(96.dp))
        Text("Maya Retail", style = MaterialTheme.typography.headlineMedium)
    }
}
