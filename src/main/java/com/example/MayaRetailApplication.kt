/*
 * Sets up shared dependencies and syncs central registration at process start.
 */
package com.example

import android.app.Application
import com.example.data.CentralRegistration
import com.example.di.Graph

open class MayaRetailApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must precede the next line, which reads Graph.companyRepository.
        Graph.provide(this)
        CentralRegistration.sync(this, Graph.companyRepository)
    }
}
