package com.velnevio.mydefaultpname.menu.actions

import android.app.Application
import android.content.Context
import com.velnevio.mydefaultpname.WebviewActivity
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.settings.Settings

/** The menu actions that open the event's pages: facebook and twitter. */
class ActionMenu private constructor(private val builder: Builder) {

    /** Opens the page of an action; false for an action it doesn't know or has no URL for. */
    fun open(type: String?): Boolean {
        // An unknown type and a missing URL both end here with false, and nothing starts.
        val url = when (type) {
            "facebook" -> builder.facebookUrl
            "twitter" -> builder.twitterUrl
            else -> null
        } ?: return false
        builder.context.startActivity(WebviewActivity.createIntent(builder.context, url, true, false))
        return true
    }

    /**
     * conference, application and settings are only held; open uses just the context and the URLs.
     */
    class Builder(internal val context: Context) {
        internal var conference: Conference? = null
        internal var application: Application? = null
        internal var settings: Settings? = null
        internal var facebookUrl: String? = null
        internal var twitterUrl: String? = null

        fun setConference(conference: Conference) { this.conference = conference }
        fun setApplication(application: Application) { this.application = application }
        fun setSettings(settings: Settings) { this.settings = settings }
        fun setFacebookUrl(url: String?) { facebookUrl = url }
        fun setTwitterUrl(url: String?) { twitterUrl = url }
        fun build() = ActionMenu(this)
    }
}
