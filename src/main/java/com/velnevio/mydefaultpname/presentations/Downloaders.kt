/*
 * Downloaders for presentations: either the rows from the server, or the images linked from the
 * stored rows.
 */
package com.velnevio.mydefaultpname.presentations

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class PresentationDownloader(conference: Conference?) : BaseDownloader(conference, "presentations")
class PresentationImageDownloader(conference: Conference?) : BaseDownloader(conference, "presentations", true)
