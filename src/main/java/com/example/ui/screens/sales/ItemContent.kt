package com.example.ui.screens.sales

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.example.database.ProductEntity
import com.example.database.SalesItemEntity

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

// Content of each cart row: a clickable card showing the item together with its product.
class ItemContent(
    private val items: List<SalesItemEntity>,
    private val productsState: State<List<ProductEntity>>,
    private val editingCartItemState: MutableState<SalesItemEntity?>,
    private val viewModel: SalesViewModel
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Low bits of changed left at zero mean unknown, so the scope is compared here: 4 marks it
        // changed, 2 unchanged.
        if (changed and 6 == 0) dirty = changed or (if (composer.changed(scope)) 4 else 2)
        if (changed and 0x30 == 0) dirty = dirty or (if (composer.changed(index)) 0x20 else 16)
        // The body is skipped only when both scope and index are reported unchanged, which makes
        // dirty and 0x93 equal 0x92, and the composer allows skipping.
        if ((dirty and 0x93 != 146) || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            val item = items[index]
            composer.startReplaceGroup(1169536770)
            ComposerKt.sourceInformation(composer, "C*891@45021L26,893@45183L2435,890@44977L2641:SalesEntryScreen.kt#g6f7z8")
            // Null when no product has the item's productId; the first match wins if several do.
            val product = productsState.value.firstOrNull<ProductEntity> { it -> it.id == item.productId }
            ComposerKt.sourceInformationMarkerStart(composer, 591917594, "CC(remember):SalesEntryScreen.kt#9igjgp")
            // The click handler is remembered and only recreated when the item changes.
            val itemChanged = composer.changed(item)
            var remembered = composer.rememberedValue()
            if (itemChanged || remembered === Composer.Empty) {
                val editingState = editingCartItemState
                remembered = object : Function0<Unit> {
                    override fun invoke() { cartItemClick(item, editingState) }
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as Function0<Unit>
            ComposerKt.sourceInformationMarkerEnd(composer)
            // The card fills the row width, with 16dp horizontal and 4dp vertical padding.
            CardKt.Card(onClick, 
                PaddingKt.padding(
                    SizeKt.fillMaxWidth(Modifier.Companion, 1f), 
                    Dp(16f), 
                    Dp(4f)
                ), false, null, null, null, null, null, 
                ComposableLambdaKt.rememberComposableLambda(-1201603285, true, cartEntryContent(product, item, viewModel, editingCartItemState), composer, 54), 
                composer, 100663344, 252
            )
            // Closes the group opened by startReplaceGroup and must stay paired with it.
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
        } else {
            // Keeps the row as last composed.
            composer.skipToGroupEnd()
        }
    }
}
