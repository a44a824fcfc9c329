/*
 * Orders sales item entities by id; a null entry throws during comparison.
 */
package com.example.data

import com.example.database.SalesItemEntity

private class SalesPlanComparator<T> : Comparator<SalesItemEntity?> { override fun compare(a: SalesItemEntity?, b: SalesItemEntity?) = compareValues(a!!.id, b!!.id) }
