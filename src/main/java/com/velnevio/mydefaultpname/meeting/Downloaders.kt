/*
 * Downloads the conference's meetings rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.meeting

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class MeetingDownloader(conference: Conference?) : BaseDownloader(conference, "meetings")
