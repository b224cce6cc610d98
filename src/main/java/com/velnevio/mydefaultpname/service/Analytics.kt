/*
 * Runs as a started foreground service that uploads the analytics records stored for one event and
 * then deletes them. The event id arrives as the intent extra set by createIntent. The work runs
 * on a new thread, and the service stops itself for that start id whether or not the upload
 * succeeded.
 */
package com.velnevio.mydefaultpname.service

import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velnevio.NABCAMeetings.R
import com.velnevio.mydefaultpname.analytics.tracking.AnalyticsTracker
import com.velnevio.mydefaultpname.database.Dao
import com.velnevio.mydefaultpname.database.QueryBuilder
import com.velnevio.mydefaultpname.network.ServerApi
import timber.log.Timber

/** Sends the tracked views of an event to the server, then stops. */
class Analytics : Service() {
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(2, NotificationCompat.Builder(this, "com.velnevio.NABCAMeetings")
            .setSmallIcon(R.drawable.ic_cloud_download).setContentTitle("Syncing...").build())
        val event = intent?.getStringExtra(EXTRA_EVENT)
        Thread {
            try {
                send(event)
            } catch (e: Exception) {
                Timber.e(e, "Analytics not sent")
            }
            stopSelf(startId)
        }.start()
        // The service is not restarted if its process is killed, so unsent records wait for the
        // next start.
        return START_NOT_STICKY
    }

    fun send(event: String?) {
        val dao = Dao<JsonObject, Long>(this, AnalyticsTracker.TYPE, JsonObject::class.java)
        val query = QueryBuilder().equalTo("appEventID", event)
        val records = dao.query(query)
        // With nothing to send, no request is made.
        if (records.isEmpty()) return
        ServerApi.post(this, "$event/analytics", JsonArray().apply { records.forEach { add(it) } }.toString())
        // Deleting after the post means a failed post throws first and the records stay stored for
        // a later start.
        dao.delete(query)
    }

    companion object {
        private const val EXTRA_EVENT = "appEventID"

        @JvmStatic
        fun createIntent(context: Context, eventId: String?) =
            Intent(context, Analytics::class.java).putExtra(EXTRA_EVENT, eventId)
    }
}
