package com.velnevio.mydefaultpname.config

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class ConfigDownloader(conference: Conference?) : BaseDownloader(conference, "config")
class ConfigDataDownloader(conference: Conference?) : BaseDownloader(conference, "configData")
class ConfigImageDownloader(conference: Conference?) : BaseDownloader(conference, "config", true)
class ConfigAssetDownloader(conference: Conference?) : BaseDownloader(conference, "configData", true)
