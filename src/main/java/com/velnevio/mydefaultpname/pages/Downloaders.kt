/*
 * Downloads the conference's pages rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.pages

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class PageDownloader(conference: Conference?) : BaseDownloader(conference, "pages")
