/*
 * Downloaders for grabBag: either the rows themselves, or the images linked from the stored rows.
 */
package com.velnevio.mydefaultpname.grabbag

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class GrabBagDownloader(conference: Conference?) : BaseDownloader(conference, "grabBag")
class GrabBagImageDownloader(conference: Conference?) : BaseDownloader(conference, "grabBag", true)
