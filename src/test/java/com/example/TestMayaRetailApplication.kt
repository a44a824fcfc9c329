package com.example

import androidx.core.content.FileProvider
import com.example.di.Graph

/**
 * The app as a new process starts it, for every test: Robolectric keeps one [Graph] object for all
 * tests of a run, so its lazy repositories are put back to unbuilt before the app provides a fresh
 * database. Set as the application in robolectric.properties.
 */
class TestMayaRetailApplication : MayaRetailApplication() {
    override fun onCreate() {
        if (initializers.isEmpty()) {
            lazies().forEach { (lazy, _) -> initializers[lazy] = initializerField.get(lazy) }
        } else {
            runCatching { Graph.database.close() }
            lazies().forEach { (lazy, _) ->
                valueField.set(lazy, uninitialized)
                initializerField.set(lazy, initializers.getValue(lazy))
            }
        }
        // A new process also starts with FileProvider's roots unread: each test has its own data dir.
        (fileProviderCache.get(null) as MutableMap<*, *>).clear()
        super.onCreate()
    }

    private companion object {
        val initializers = HashMap<Any, Any?>()
        val fileProviderCache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        val lazyClass: Class<*> = Class.forName("kotlin.SynchronizedLazyImpl")
        val valueField = lazyClass.getDeclaredField("_value").apply { isAccessible = true }
        val initializerField = lazyClass.getDeclaredField("initializer").apply { isAccessible = true }
        val uninitialized: Any = Class.forName("kotlin.UNINITIALIZED_VALUE").getDeclaredField("INSTANCE").get(null)

        fun lazies() = Graph::class.java.declaredFields
            .filter { it.name.endsWith("\$delegate") }
            .map { it.isAccessible = true; it.get(Graph) to it.name }
            .filter { lazyClass.isInstance(it.first) }
    }
}
