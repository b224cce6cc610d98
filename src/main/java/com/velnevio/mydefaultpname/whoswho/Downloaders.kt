/*
 * Declares two BaseDownloader subclasses for the whosWho type. The image downloader also passes
 * true to the base constructor.
 */
package com.velnevio.mydefaultpname.whoswho

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class WhosWhoDownloader(conference: Conference?) : BaseDownloader(conference, "whosWho")
class WhosWhoImageDownloader(conference: Conference?) : BaseDownloader(conference, "whosWho", true)
