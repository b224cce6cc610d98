package com.velnevio.mydefaultpname.booths.notes

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class BoothNotesDownloader(conference: Conference?) : BaseDownloader(conference, "boothNotes")
