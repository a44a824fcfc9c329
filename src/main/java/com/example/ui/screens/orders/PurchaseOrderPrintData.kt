package com.example.ui.screens.orders

import com.example.database.CompanyEntity
import com.example.database.DistributorOrderEntity
import com.example.database.OrderItemDetail
import com.example.database.SupplierEntity

// 发货单数据类
data class PurchaseOrderPrintData(
    val order: DistributorOrderEntity,
    val distributorName: String,
    val supplier: SupplierEntity?,
    val items: List<OrderItemDetail>,
    val company: CompanyEntity?,
)
