/*
 * Wires Dagger's Android injection: the component injects EventScribeApplication, and the module
 * binds the application as the Context and generates injectors for the two lead activities and the
 * event-info work service.
 */
package com.velnevio.mydefaultpname.di

import android.content.Context
import com.velnevio.mydefaultpname.EventScribeApplication
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadedit.LeadEditActivity
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.LeadProfileActivity
import com.velnevio.mydefaultpname.service.RetrieveEventInfoRxWorkService
import dagger.Binds
import dagger.Component
import dagger.Module
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector

@Component(modules = [AndroidInjectionModule::class, AppModule::class])
interface AppComponent : AndroidInjector<EventScribeApplication> {
    @Component.Factory
    interface Factory : AndroidInjector.Factory<EventScribeApplication>
}

@Module
abstract class AppModule {
    @Binds
    abstract fun context(application: EventScribeApplication): Context

    @ContributesAndroidInjector
    abstract fun leadEditActivity(): LeadEditActivity

    @ContributesAndroidInjector
    abstract fun leadProfileActivity(): LeadProfileActivity

    @ContributesAndroidInjector
    abstract fun retrieveEventInfoRxWorkService(): RetrieveEventInfoRxWorkService
}
