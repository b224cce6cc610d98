/*
 * Downloads the conference's gdpr rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.gdpr

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class GdprDownloader(conference: Conference?) : BaseDownloader(conference, "gdpr")
