package com.velnevio.mydefaultpname

import android.app.Application
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.velnevio.mydefaultpname.database.Database
import com.velnevio.mydefaultpname.di.DaggerAppComponent
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import timber.log.Timber
import javax.inject.Inject

/** The app's start: builds the Dagger graph and sets up logging and the image loader. */
class EventScribeApplication : Application(), HasAndroidInjector {
    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    val database by lazy { Database(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Timber.plant(Timber.DebugTree())
        DaggerAppComponent.factory().create(this).inject(this)
        val options = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build()
        ImageLoader.getInstance().init(
            ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build()
        )
    }

    override fun androidInjector() = dispatchingAndroidInjector

    companion object {
        private lateinit var instance: EventScribeApplication

        @JvmStatic
        fun getInstance() = instance
    }
}
