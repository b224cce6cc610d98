/*
 * Logs which download type is starting for the conference, then runs the given downloader with the
 * application instance as its context.
 */
package com.velnevio.mydefaultpname.network

import com.velnevio.mydefaultpname.EventScribeApplication
import com.velnevio.mydefaultpname.StringUtils
import com.velnevio.mydefaultpname.conference.Conference
import timber.log.Timber

/** Runs a downloader for a conference in the application's context. */
class DownloadHelper<T>(private val conference: Conference?) {
    fun download(downloader: Downloader, id: Int): Boolean {
        // downloadTypeName turns the numeric id into the name that is logged.
        Timber.d("Downloading %s for event %s", StringUtils.downloadTypeName(id), conference?.appEventID)
        return downloader.download(EventScribeApplication.getInstance())
    }
}
