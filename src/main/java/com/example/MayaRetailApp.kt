package com.example

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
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
import com.example.ui.navigation.DistributorOrderViewModelFactory
import com.example.ui.screens.orders.CreateOrderScreen
import com.example.ui.screens.orders.DistributorOrderListScreen
import com.example.ui.screens.orders.DistributorOrderViewModel
import com.example.ui.screens.orders.InwardVerificationScreen
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.example.ui.screens.masters.CustomerKhataScreen
import com.example.ui.screens.masters.CustomerKhataViewModel
import com.example.ui.screens.masters.CustomerListScreen
import com.example.ui.screens.masters.DoctorListScreen
import com.example.ui.screens.masters.PartyMasterScreen
import com.example.ui.screens.masters.ProductListScreen
import com.example.ui.screens.masters.SupplierListScreen
import com.example.ui.screens.reports.ExpiryReportScreen
import com.example.ui.screens.reports.ExpiryReportViewModel
import com.example.ui.screens.sales.SalesEntryScreen
import com.example.ui.screens.sales.SalesListScreen
import com.example.ui.screens.sales.SalesReturnEntryScreen
import com.example.ui.screens.sales.SalesReturnListScreen
import com.example.ui.screens.sales.SalesReturnViewModel
import com.example.ui.screens.sales.SalesViewModel
import com.example.ui.screens.purchase.PurchaseEntryScreen
import com.example.ui.screens.purchase.PurchaseListScreen
import com.example.ui.screens.purchase.PurchaseReturnEntryScreen
import com.example.ui.screens.purchase.PurchaseReturnListScreen
import com.example.ui.screens.purchase.PurchaseReturnViewModel
import com.example.ui.screens.purchase.PurchaseViewModel
import com.example.ui.navigation.SettingsViewModelFactory
import com.example.ui.screens.settings.SettingsScreen
import com.example.ui.screens.splash.SplashScreen
import com.example.ui.theme.MayaRetailTheme
import com.example.ui.navigation.AnalyticsViewModelFactory
import com.example.ui.navigation.FinancialReportsViewModelFactory
import com.example.ui.navigation.MayaCollectViewModelFactory
import com.example.ui.screens.analytics.AnalyticsDashboardScreen
import com.example.ui.screens.collect.SyncStatusScreen
import com.example.ui.screens.reports.FinancialReportsScreen
import com.example.ui.screens.reports.H1RegisterScreen
import com.example.ui.screens.reports.ReportViewModel
import com.example.ui.screens.reports.ReportsDashboardScreen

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
                    DashboardScreen(onNavigate = { navController.navigate(it) })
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
                // masters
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
                // stock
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
                // reports
                composable(Routes.REPORTS_DASHBOARD) {
                    ReportsDashboardScreen(
                        onNavigateBack = { navController.popBackStack() },
                        onNavigateToExpiryHub = { navController.navigate(Routes.EXPIRY_REPORT) },
                        onNavigateToKhata = { navController.navigate(Routes.customerKhata(it)) },
                        viewModel = viewModel { ReportViewModel(Graph.reportRepository, Graph.companyRepository, Graph.masterRepository, Graph.h1RegisterRepository, Graph.salesRepository) }
                    )
                }
                composable(Routes.FINANCIAL_REPORTS) {
                    FinancialReportsScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel(factory = FinancialReportsViewModelFactory()))
                }
                composable(Routes.H1_REGISTER) {
                    H1RegisterScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel { ReportViewModel(Graph.reportRepository, Graph.companyRepository, Graph.masterRepository, Graph.h1RegisterRepository, Graph.salesRepository) },
                        onNavigateToSale = { navController.navigate(Routes.salesEdit(it)) }
                    )
                }
                composable(Routes.ANALYTICS) {
                    AnalyticsDashboardScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel(factory = AnalyticsViewModelFactory()))
                }
                composable(Routes.SYNC_STATUS) {
                    SyncStatusScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel(factory = MayaCollectViewModelFactory()))
                }
                // sales
                val salesViewModel = {
                    SalesViewModel(Graph.salesRepository, Graph.masterRepository, Graph.inventoryRepository,
                        Graph.companyRepository, Graph.doctorRepository, Graph.h1RegisterRepository)
                }
                val salesReturnViewModel = {
                    SalesReturnViewModel(Graph.returnRepository, Graph.masterRepository, Graph.inventoryRepository, Graph.companyRepository)
                }
                composable(Routes.SALES_ENTRY) {
                    SalesEntryScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel { salesViewModel() })
                }
                composable(Routes.SALES_EDIT) { entry ->
                    SalesEntryScreen(
                        onNavigateBack = { navController.popBackStack() },
                        viewModel = viewModel { salesViewModel() },
                        invoiceId = entry.arguments?.getString("invoiceId")
                    )
                }
                composable(Routes.SALES_LIST) {
                    SalesListScreen(
                        onNavigateBack = { navController.popBackStack() },
                        onNewSale = { navController.navigate(Routes.SALES_ENTRY) },
                        onSalesReturns = { navController.navigate(Routes.SALES_RETURN_LIST) },
                        onOpenInvoice = { navController.navigate(Routes.salesEdit(it)) },
                        viewModel = viewModel { salesViewModel() }
                    )
                }
                composable(Routes.SALES_RETURN_ENTRY) {
                    SalesReturnEntryScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel { salesReturnViewModel() })
                }
                composable(Routes.SALES_RETURN_LIST) {
                    SalesReturnListScreen(
                        onNavigateBack = { navController.popBackStack() },
                        onNewReturn = { navController.navigate(Routes.SALES_RETURN_ENTRY) },
                        viewModel = viewModel { salesReturnViewModel() }
                    )
                }
                // purchase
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
                // settings
                composable(Routes.SETTINGS) {
                    SettingsScreen(onNavigateBack = { navController.popBackStack() }, viewModel = viewModel(factory = SettingsViewModelFactory()))
                }
            }
            UpdatePrompt()
        }
    }
}

