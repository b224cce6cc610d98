package com.velnevio.mydefaultpname.booths

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class BoothListDownloader(conference: Conference?) : BaseDownloader(conference, "boothList")
class BoothDownloader(conference: Conference?) : BaseDownloader(conference, "booths")
class BoothImageDownloader(conference: Conference?) : BaseDownloader(conference, "boothList", true)
