/*
 * Downloads the conference's sponsors rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.sponsors

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class SponsorDownloader(conference: Conference?) : BaseDownloader(conference, "sponsors")
