/*
 * Fetches the image files linked from the stored posters rows.
 */
package com.velnevio.mydefaultpname.posters.images

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class PosterImageDownloader(conference: Conference?) : BaseDownloader(conference, "posters", true)
