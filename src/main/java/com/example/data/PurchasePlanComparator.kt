/*
 * Orders purchase item entities by id; a null entry throws during comparison.
 */
package com.example.data

import com.example.database.PurchaseItemEntity

private class PurchasePlanComparator<T> : Comparator<PurchaseItemEntity?> { override fun compare(a: PurchaseItemEntity?, b: PurchaseItemEntity?) = compareValues(a!!.id, b!!.id) }
