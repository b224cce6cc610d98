package com.velnevio.mydefaultpname.appusers

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class AppUserDownloader(conference: Conference?) : BaseDownloader(conference, "appUsers")
class AppUserImageDownloader(conference: Conference?) : BaseDownloader(conference, "appUsers", true)
