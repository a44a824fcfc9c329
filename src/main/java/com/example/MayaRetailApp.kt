package com.example

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.di.Graph
import com.example.ui.components.UpdatePrompt
import com.example.ui.navigation.Routes
import com.example.ui.screens.company.CompanySetupScreen
import com.example.ui.screens.company.CompanyViewModel
import com.example.ui.screens.dashboard.DashboardScreen
import com.example.ui.screens.inventory.AddOpeningStockScreen
import com.example.ui.screens.inventory.BatchStockScreen
import com.example.ui.screens.inventory.BatchStockViewModel
import com.example.ui.screens.login.LoginScreen
import com.example.ui.screens.login.LoginViewModel
import com.example.ui.screens.purchase.PurchaseEntryScreen
import com.example.ui.screens.purchase.PurchaseListScreen
import com.example.ui.screens.purchase.PurchaseReturnEntryScreen
import com.example.ui.screens.purchase.PurchaseReturnListScreen
import com.example.ui.screens.purchase.PurchaseReturnViewModel
import com.example.ui.screens.purchase.PurchaseViewModel
import com.example.ui.screens.splash.SplashScreen
import com.example.ui.theme.MayaRetailTheme

/** The app's theme and navigation over [Routes]; the update prompt shows above every screen. */
@Composable
fun MayaRetailApp() {
    MayaRetailTheme {
        Surface {
            val navController = rememberNavController()
            NavHost(navController, startDestination = Routes.SPLASH) {
                composable(Routes.SPLASH) {
                    SplashScreen(onNavigate = { navController.navigate(it) { popUpTo(Routes.SPLASH) { inclusive = true } } })
                }
                composable(Routes.LOGIN) {
                    LoginScreen(viewModel { LoginViewModel(Graph.userRepository) }, onLoginSuccess = {
                        navController.navigate(Routes.DASHBOARD) { popUpTo(Routes.LOGIN) { inclusive = true } }
                    })
                }
                composable(Routes.COMPANY_SETUP) {
                    CompanySetupScreen(viewModel { CompanyViewModel(Graph.companyRepository, Graph.userRepository) }, onSetupComplete = {
                        navController.navigate(Routes.LOGIN) { popUpTo(Routes.COMPANY_SETUP) { inclusive = true } }
                    })
                }
                composable(Routes.DASHBOARD) {
                    DashboardScreen(onNavigate = { navController.navigateIfRegistered(it) })
                }
                composable(Routes.BATCH_STOCK) { entry ->
                    val productId = entry.arguments?.getString("productId").orEmpty()
                    BatchStockScreen(
                        onNavigateBack = { navController.popBackStack() },
                        onNavigateToAddStock = { navController.navigate(Routes.ADD_OPENING_STOCK.replace("{productId}", productId)) },
                        viewModel = viewModel { BatchStockViewModel(productId, Graph.inventoryRepository) }
                    )
                }
                composable(Routes.ADD_OPENING_STOCK) { entry ->
                    val productId = entry.arguments?.getString("productId").orEmpty()
                    AddOpeningStockScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel { BatchStockViewModel(productId, Graph.inventoryRepository) }
                    )
                }
                // purchase (issue 11)
                composable(Routes.PURCHASE_ENTRY) {
                    PurchaseEntryScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel { PurchaseViewModel(Graph.purchaseRepository, Graph.masterRepository) }
                    )
                }
                composable(Routes.PURCHASE_EDIT) { entry ->
                    val invoiceId = entry.arguments?.getString("invoiceId").orEmpty()
                    PurchaseEntryScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel { PurchaseViewModel(Graph.purchaseRepository, Graph.masterRepository) },
                        invoiceId = invoiceId
                    )
                }
                composable(Routes.PURCHASE_LIST) {
                    PurchaseListScreen(
                        onNavigateBack = { navController.popBackStack() },
                        onNewPurchase = { navController.navigate(Routes.PURCHASE_ENTRY) },
                        onOpenReturns = { navController.navigate(Routes.PURCHASE_RETURN_LIST) },
                        onOpenInvoice = { navController.navigate(Routes.PURCHASE_EDIT.replace("{invoiceId}", it)) },
                        viewModel = viewModel { PurchaseViewModel(Graph.purchaseRepository, Graph.masterRepository) }
                    )
                }
                composable(Routes.PURCHASE_RETURN_ENTRY) {
                    PurchaseReturnEntryScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel { PurchaseReturnViewModel(Graph.returnRepository, Graph.masterRepository, Graph.inventoryRepository, Graph.companyRepository) }
                    )
                }
                composable(Routes.PURCHASE_RETURN_LIST) {
                    PurchaseReturnListScreen(
                        onNavigateBack = { navController.popBackStack() },
                        onNewReturn = { navController.navigate(Routes.PURCHASE_RETURN_ENTRY) },
                        viewModel = viewModel { PurchaseReturnViewModel(Graph.returnRepository, Graph.masterRepository, Graph.inventoryRepository, Graph.companyRepository) }
                    )
                }
                // end purchase (issue 11)
            }
            UpdatePrompt()
        }
    }
}

/** Routes whose screen isn't registered yet are left alone instead of crashing the app. */
private fun NavHostController.navigateIfRegistered(route: String) {
    if (graph.findNode(route) != null || graph.any { it.route?.substringBefore('/') == route.substringBefore('/') }) navigate(route)
}
