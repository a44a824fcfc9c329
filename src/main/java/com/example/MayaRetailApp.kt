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
import com.example.ui.navigation.DistributorOrderViewModelFactory
import com.example.ui.screens.orders.CreateOrderScreen
import com.example.ui.screens.orders.DistributorOrderListScreen
import com.example.ui.screens.orders.DistributorOrderViewModel
import com.example.ui.screens.orders.InwardVerificationScreen
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.example.ui.screens.splash.SplashScreen
import com.example.ui.theme.MayaRetailTheme

/** The app's theme and navigation over [Routes]; the update prompt shows above every screen. */
@Composable
fun MayaRetailApp() {
    MayaRetailTheme {
        Surface {
            val navController = rememberNavController()
            // The order screens share one DistributorOrderViewModel (the activity's), so the list sees the order just sent.
            val activityOwner = checkNotNull(LocalViewModelStoreOwner.current)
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
                // orders
                composable(Routes.DISTRIBUTOR_ORDERS) {
                    DistributorOrderListScreen(
                        viewModel = viewModel<DistributorOrderViewModel>(activityOwner, factory = DistributorOrderViewModelFactory()),
                        onNavigateBack = { navController.popBackStack() },
                        onNavigateToCreateOrder = { navController.navigate(Routes.CREATE_ORDER) },
                        onNavigateToInward = { navController.navigate(Routes.INWARD_VERIFICATION.replace("{orderId}", it)) }
                    )
                }
                composable(Routes.CREATE_ORDER) {
                    CreateOrderScreen(
                        viewModel = viewModel<DistributorOrderViewModel>(activityOwner, factory = DistributorOrderViewModelFactory()),
                        onNavigateBack = { navController.popBackStack() },
                        onOrderComplete = {
                            if (!navController.popBackStack(Routes.DISTRIBUTOR_ORDERS, false)) {
                                navController.navigate(Routes.DISTRIBUTOR_ORDERS) { popUpTo(Routes.CREATE_ORDER) { inclusive = true } }
                            }
                        }
                    )
                }
                composable(Routes.INWARD_VERIFICATION) { entry ->
                    InwardVerificationScreen(
                        orderId = entry.arguments?.getString("orderId").orEmpty(),
                        viewModel = viewModel<DistributorOrderViewModel>(activityOwner, factory = DistributorOrderViewModelFactory()),
                        onNavigateBack = { navController.popBackStack() }
                    )
                }
                // end orders
            }
            UpdatePrompt()
        }
    }
}

/** Routes whose screen isn't registered yet are left alone instead of crashing the app. */
private fun NavHostController.navigateIfRegistered(route: String) {
    if (graph.findNode(route) != null || graph.any { it.route?.substringBefore('/') == route.substringBefore('/') }) navigate(route)
}
