/*
 * Downloads the leads and then the lead questions of the conference chosen in settings, as a
 * deferred Completable.
 */
package com.velnevio.mydefaultpname.leads.domain.download.usecase

import android.content.Context
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.leads.domain.download.model.LeadFetchRequest
import com.velnevio.mydefaultpname.network.BaseDownloader
import com.velnevio.mydefaultpname.settings.Settings
import io.reactivex.rxjava3.core.Completable
import java.io.IOException
import javax.inject.Inject

/** Fetches the current conference's leads and lead questions into the store. */
class LeadDownloadUseCase @Inject constructor(private val context: Context) {
    /**
     * Nothing runs until something subscribes, and the body runs on whatever scheduler it is
     * subscribed on.
     */
    fun execute(request: LeadFetchRequest): Completable = Completable.fromAction {
        val conference = Conference.getConference(Settings(context).conferenceId)
        for (type in listOf("leads", "leadQuestions")) {
            // download returns false when the server answers 404, and this turns that into an
            // error that skips the remaining types: if leads fail, leadQuestions is never fetched.
            if (!BaseDownloader(conference, type).download(context)) throw IOException("Unable to download $type")
        }
    }
}
