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
import com.example.ui.navigation.CustomerViewModelFactory
import com.example.ui.navigation.DoctorViewModelFactory
import com.example.ui.navigation.ProductViewModelFactory
import com.example.ui.navigation.Routes
import com.example.ui.navigation.SupplierViewModelFactory
import com.example.ui.screens.company.CompanySetupScreen
import com.example.ui.screens.company.CompanyViewModel
import com.example.ui.screens.dashboard.DashboardScreen
import com.example.ui.screens.inventory.AddOpeningStockScreen
import com.example.ui.screens.inventory.BatchStockScreen
import com.example.ui.screens.inventory.BatchStockViewModel
import com.example.ui.screens.inventory.InventoryViewModel
import com.example.ui.screens.inventory.ShortageListScreen
import com.example.ui.screens.inventory.ShortageViewModel
import com.example.ui.screens.inventory.StockMovementsScreen
import com.example.ui.screens.inventory.StockSummaryScreen
import com.example.ui.screens.login.LoginScreen
import com.example.ui.screens.login.LoginViewModel
import com.example.ui.screens.masters.CustomerKhataScreen
import com.example.ui.screens.masters.CustomerKhataViewModel
import com.example.ui.screens.masters.CustomerListScreen
import com.example.ui.screens.masters.DoctorListScreen
import com.example.ui.screens.masters.PartyMasterScreen
import com.example.ui.screens.masters.ProductListScreen
import com.example.ui.screens.masters.SupplierListScreen
import com.example.ui.screens.reports.ExpiryReportScreen
import com.example.ui.screens.reports.ExpiryReportViewModel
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
                        viewModel = viewModel(factory = BatchStockViewModel.Factory(productId, Graph.inventoryRepository))
                    )
                }
                composable(Routes.ADD_OPENING_STOCK) { entry ->
                    val productId = entry.arguments?.getString("productId").orEmpty()
                    AddOpeningStockScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel(factory = BatchStockViewModel.Factory(productId, Graph.inventoryRepository))
                    )
                }
                // issue 9 [masters]
                val toKhata = { customerId: String -> navController.navigate(Routes.customerKhata(customerId)) }
                composable(Routes.PRODUCT_LIST) {
                    ProductListScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel(factory = ProductViewModelFactory()))
                }
                composable(Routes.CUSTOMER_LIST) {
                    CustomerListScreen(
                        onNavigateBack = { navController.popBackStack() },
                        onNavigateToKhata = toKhata,
                        viewModel = viewModel(factory = CustomerViewModelFactory())
                    )
                }
                composable(Routes.SUPPLIER_LIST) {
                    SupplierListScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel(factory = SupplierViewModelFactory()))
                }
                composable(Routes.PARTY_MASTER) { entry ->
                    PartyMasterScreen(
                        initialTab = entry.arguments?.getString("tab")?.toIntOrNull() ?: 0,
                        onNavigateBack = { navController.popBackStack() },
                        onNavigateToKhata = toKhata,
                        customerViewModel = viewModel(factory = CustomerViewModelFactory()),
                        supplierViewModel = viewModel(factory = SupplierViewModelFactory()),
                        doctorViewModel = viewModel(factory = DoctorViewModelFactory())
                    )
                }
                composable(Routes.DOCTOR_LIST) {
                    DoctorListScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel(factory = DoctorViewModelFactory()))
                }
                composable(Routes.CUSTOMER_KHATA) { entry ->
                    val customerId = entry.arguments?.getString("customerId").orEmpty()
                    CustomerKhataScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel(factory = CustomerKhataViewModel.Factory(customerId, Graph.masterRepository,
                            Graph.database.salesDao(), Graph.reportRepository, Graph.companyRepository))
                    )
                }
                // end issue 9 [masters]
                // stock (issue 12)
                composable(Routes.STOCK_SUMMARY) {
                    StockSummaryScreen(
                        onNavigateBack = { navController.popBackStack() },
                        onProductClick = { navController.navigate(Routes.BATCH_STOCK.replace("{productId}", it)) },
                        viewModel = viewModel { InventoryViewModel(Graph.inventoryRepository) }
                    )
                }
                composable(Routes.STOCK_MOVEMENTS) {
                    StockMovementsScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel { InventoryViewModel(Graph.inventoryRepository) })
                }
                composable(Routes.EXPIRY_REPORT) {
                    ExpiryReportScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel(factory = ExpiryReportViewModel.Factory(Graph.inventoryRepository, Graph.purchaseRepository, Graph.companyRepository))
                    )
                }
                composable(Routes.SHORTAGE_LIST) {
                    ShortageListScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel { ShortageViewModel(Graph.shortageRepository, Graph.masterRepository, Graph.companyRepository) }
                    )
                }
                // end stock (issue 12)
            }
            UpdatePrompt()
        }
    }
}

/** Routes whose screen isn't registered yet are left alone instead of crashing the app. */
private fun NavHostController.navigateIfRegistered(route: String) {
    if (graph.findNode(route) != null || graph.any { it.route?.substringBefore('/') == route.substringBefore('/') }) navigate(route)
}
