/*
 * Downloads the conference's feed rows from the server, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.feed

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class FeedDownloader(conference: Conference?, feed: String, limit: Int, since: String?, refresh: Boolean) : BaseDownloader(conference, "feed")
