/*
 * Downloaders for homeScreen: either the rows from the server, or the images linked from the
 * stored rows.
 */
package com.velnevio.mydefaultpname.home

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class HomeScreenDownloader(conference: Conference?) : BaseDownloader(conference, "homeScreen")
class HomeScreenImageDownloader(conference: Conference?) : BaseDownloader(conference, "homeScreen", true)
