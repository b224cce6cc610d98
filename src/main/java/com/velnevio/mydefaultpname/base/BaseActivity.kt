package com.velnevio.mydefaultpname.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.velnevio.NABCAMeetings.R
import com.velnevio.mydefaultpname.analytics.tracking.AnalyticsTracker
import com.velnevio.mydefaultpname.banners.BannerDao
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.config.ConfigInfo
import com.velnevio.mydefaultpname.events.ConfigUpdatedEvent
import com.velnevio.mydefaultpname.images.ImageLoader
import com.velnevio.mydefaultpname.settings.Settings
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** The app's screens: EventBus while started, banners, alerts and the current conference. */
open class BaseActivity : AppCompatActivity() {
    val imageLoader = ImageLoader()
    var tracker: AnalyticsTracker? = null
    private val currentConference by lazy { Conference.getConference(getSettings().conferenceId) }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        loadBanners()
        onPostCreateHook()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onEvent(event: ConfigUpdatedEvent) {
        if (event.configInfo.appEventID == currentConference.appEventID) currentConference.config = event.configInfo
    }

    fun getSettings() = Settings(this)

    fun getConference(): Conference = currentConference

    fun getConfigInfo(): ConfigInfo = currentConference.config

    fun getBannerDao() = BannerDao(this)

    fun getBannerSettings() = getConfigInfo().showBanners

    /** Shows the banner, if any, in the layout's banner view. */
    fun setBanner(banner: ((ImageView) -> Unit)?) {
        val view = findViewById<ImageView>(R.id.banner) ?: return
        view.visibility = if (banner == null) View.GONE else View.VISIBLE
        banner?.invoke(view)
    }

    fun showAlert(title: String, message: String?) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    fun openWebviewAlert(title: String, message: String?) = showAlert(title, message)

    open fun onPostCreateHook() {}

    open fun loadBanners() {}

    open fun showLoading() {}

    open fun hideLoading() {}

    open fun showProgress() {}

    open fun hideProgress() {}

    open fun getViewModelFactory(): ViewModelProvider.Factory? = null

    open fun getLifecycleOwner(): LifecycleOwner = this

    open fun getViewModelStoreOwner(): ViewModelStoreOwner = this
}
