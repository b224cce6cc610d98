/*
 * Downloaders for news: either the rows from the server, or the images their stored rows link to.
 */
package com.velnevio.mydefaultpname.news

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class NewsDownloader(conference: Conference?) : BaseDownloader(conference, "news")
class NewsImageDownloader(conference: Conference?) : BaseDownloader(conference, "news", true)
