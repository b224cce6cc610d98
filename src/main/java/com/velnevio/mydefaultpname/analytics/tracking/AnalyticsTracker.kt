package com.velnevio.mydefaultpname.analytics.tracking

import com.google.gson.JsonObject
import com.velnevio.mydefaultpname.EventScribeApplication
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.database.Dao

/** Stores the views of one screen; the Analytics service sends them to the server. */
class AnalyticsTracker(private val screen: Int, private val conference: Conference) {
    fun trackView(name: String) {
        val record = JsonObject().apply {
            addProperty("appEventID", conference.appEventID)
            addProperty("screen", screen)
            addProperty("view", name)
            addProperty("time", System.currentTimeMillis())
        }
        Dao<JsonObject, Long>(EventScribeApplication.getInstance(), TYPE, JsonObject::class.java)
            .insert(conference.appEventID, record)
    }

    companion object {
        const val TYPE = "analytics"

        @JvmStatic
        fun create(screen: Int, conference: Conference) = AnalyticsTracker(screen, conference)
    }
}
