/*
 * Downloaders for the slideData and slideList types, each replacing the conference's stored rows
 * of its type.
 */
package com.velnevio.mydefaultpname.presentations.slides

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class SlideDataDownloader(conference: Conference?, presentationID: String) : BaseDownloader(conference, "slideData")
class SlideListDownloader(conference: Conference?) : BaseDownloader(conference, "slideList")
