package com.velnevio.mydefaultpname.attendees

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class AttendeeDownloader(conference: Conference?) : BaseDownloader(conference, "attendees")
