/*
 * Downloads the conference's surveys rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.surveys

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class SurveyDownloader(conference: Conference?) : BaseDownloader(conference, "surveys")
