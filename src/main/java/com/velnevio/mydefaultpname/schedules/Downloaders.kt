/*
 * Downloads the conference's schedules rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.schedules

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class ScheduleListDownloader(conference: Conference?) : BaseDownloader(conference, "schedules")
