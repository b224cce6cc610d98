package com.velnevio.mydefaultpname.favorites

import android.content.Context
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

/**
 * download returns false and keeps the stored favorites when the server answers 404.
 */
object FavoriteSync {
    /** Replaces the stored favorites of the conference with the server's. */
    @JvmStatic
    fun download(context: Context, conference: Conference?) = BaseDownloader(conference, "favorites").download(context)
}
